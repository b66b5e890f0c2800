/*
 * Sets an activity's title and, optionally, its action-bar title, subtitle and icon. The shorter
 * overloads fill in showActionBar true, an empty subtitle and icon 0. The Activity version hands
 * AppCompatActivity instances on to the support-action-bar version.
 */
package bee.mobile.utils;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class BeeTitle {

    public static void setTitle(Activity activity, String titulo) {
        setTitle(activity, true, titulo, "", 0);
    }

    public static void setTitle(Activity activity, String titulo, int icone) {
        setTitle(activity, true, titulo, "",icone);
    }

    public static void setTitle(Activity activity,String titulo, String subTitulo) {
        setTitle(activity, true, titulo, subTitulo, 0);
    }

    public static void setTitle(Activity activity,String titulo, String subTitulo, int icone) {
        setTitle(activity, true, titulo, subTitulo, icone);
    }

    /**
     * Sets the window title to an empty string; with showActionBar true, the bar title and
     * subtitle would become empty too.
     */
    public static void setTitle(Activity activity, boolean showActionBar) {
        setTitle(activity,showActionBar,"","",0);
    }

    /**
     * Uses the framework action bar, or the support action bar for an AppCompatActivity;
     * icon 0 is passed straight to setIcon.
     */
    public static void setTitle(Activity activity, boolean showActionBar, String titulo, String subTitulo, int icone) {
        // Callers holding an Activity reference reach this overload even for AppCompat activities,
        // so the runtime check routes those to the support bar.
        if (activity instanceof AppCompatActivity) {
            setTitle((AppCompatActivity) activity, showActionBar, titulo, subTitulo, icone);
            return;
        }
        activity.setTitle(titulo);

        if(showActionBar && activity.getActionBar()!=null) {
            activity.getActionBar().setTitle(titulo);
            activity.getActionBar().setSubtitle(subTitulo);
            activity.getActionBar().setIcon(icone);
        }
    }

        public static void setTitle(AppCompatActivity activity, final boolean showActionBar, final String titulo, final String subTitulo, final int icone) {
            // The window title is set even when showActionBar is false or there is no support
            // action bar.
            activity.setTitle(titulo);

            if(showActionBar && activity.getSupportActionBar()!=null) {
                activity.getSupportActionBar().setTitle(titulo);
                activity.getSupportActionBar().setSubtitle(subTitulo);
                activity.getSupportActionBar().setIcon(icone);
            }
        }
}
