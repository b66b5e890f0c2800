/*
 * Dashboard screen fragment: it inflates the dashboard layout and, once the activity exists, hands
 * the inherited setup its toolbar title, subtitle, icon, side-menu mode and floating-button mode.
 */
package bee.mobile.form.outros;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bee.mobile.R;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeFragment;

public class DashboardForm extends BeeFragment {
    private xConfig xconfig = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_dashboardform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class receives the title, subtitle, toolbar icon, lateral menu type, a true
        // flag and the floating action button mode that shows options.
        super.onActivityCreated(savedInstanceState,
                "Nexora | Mobile",
                "Dashboard",
                R.drawable.ic_toolbar_dashboard,
                MainActivity.TIPO_MENU.MENU_LATERAL,
                true,
                MainActivity.TIPO_FLOATING_ACTION_BUTTON.TP_EXIBIR_OPCOES);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
