/*
 * Service that creates one AtualizarVersao worker in onCreate, gives it each start intent, and
 * runs it on a new thread; onDestroy asks it to stop.
 */
package bee.mobile.utils.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class VerificaAtualizacao extends Service {

     private AtualizarVersao worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.worker = new AtualizarVersao();
         Log.i(AtualizarVersao.TAG, "Serviço criado!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the worker's intent and then starts another thread on the
        // same worker object.
        this.worker.setI(intent);
        new Thread(worker).start();
         return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.worker.stop();
    }

}
