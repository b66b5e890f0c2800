/*
 * Shows the splash layout without a title bar for SPLASHTIME milliseconds. A delayed handler
 * message then starts MainActivity and finishes this activity, so Back does not return to the
 * splash screen.
 */
package bee.mobile.form.outros;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import bee.mobile.R;
import bee.mobile.utils.BeeTitle;

public class SplashActivity extends Activity {

    private static final long SPLASHTIME = 1300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // An empty message is enough, since the handler ignores its contents and only uses the
        // delay.
        splashHandler.sendMessageDelayed(new Message(), SPLASHTIME);
        BeeTitle.setTitle(this, false);
    }

    private void atalho() {
    }

    private void abrirFormPrincipal() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            abrirFormPrincipal();
            atalho();
            //Se quiser fazer algo imediatamente após a exibição desta Activity
            //você deve colocar aqui
            super.handleMessage(msg);
        }
    };
}
