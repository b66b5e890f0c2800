/*
 * Builds a floating window as a RelativeLayout whose background colour comes from the given cfg.
 * Its size and margins are held in separate layout params. ShowWin must run first, because it sets
 * the context, the config and the layout that the other fields belong to.
 */
package bee.mobile.form.x;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class WinForm {
    Context cnt ;
    cfg xcfg;
    RelativeLayout xwin;
    RelativeLayout.LayoutParams params_xwin;
    RelativeLayout xcap;
    Button xclosebto;
    TextView xCapText;
    ArrayList aObjObj = new ArrayList();
    ArrayList aObjNom = new ArrayList();
    ArrayList aObjTip = new ArrayList();
    ArrayList aObjAli = new ArrayList();


    public void ShowWin(Context context,
                        cfg wcfg,
                        int topmagin, int leftmargin,
                        int width, int height, String caption){
        cnt = context;
        xcfg = wcfg;
        xwin = new RelativeLayout(cnt);
        // wcfg must be non-null, because its nCorFundoJanela field is read here.
        xwin.setBackgroundColor(xcfg.nCorFundoJanela);
        params_xwin = new RelativeLayout.LayoutParams(width,height);
        params_xwin.leftMargin = leftmargin;
        params_xwin.topMargin = topmagin;
    }

    public void SetAlinhamentos(){

    }

}
