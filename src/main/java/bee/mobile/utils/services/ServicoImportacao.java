/*
 * Started service that schedules a MainTask on a Timer stored in VerificaImportacao's static
 * state, running first after 0 or 10 s and then every 30 s. On each tick the task checks that the
 * app is configured, that a connection exists, that no import is marked as running, and that the
 * connection type fits the configured mode. It then starts the shared AtualizarImportacao runnable
 * on a new thread. onDestroy cancels the timer and task, stops the runnable, and resets the flags
 * and status shown to the user.
 */
package bee.mobile.utils.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import bee.mobile.utils.BeeConexao;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ServicoImportacao extends Service {
	
	/**
	 * Static, so that VerificaImportacao.setTempo can create a new task without a service
	 * instance.
	 */
	public static class MainTask extends TimerTask {

		@Override
		public void run() {
			boolean pode = false;
			
			// APP SÓ DEVE EXECUTAR SE ESTIVER CONFIGURADO!
			if (!BeeUtils.AppNaoConfigurado) {
				
				// VERIFICA SE TEM CONEXAO
				if (BeeConexao.isConected(BeeUtils.getObj().cnt)){
					if (!VerificaImportacao.isRunningTask())
					{
						BeeConstantes.TIPO_CONEXAO tc = BeeConexao.tipoConexaoInternet(BeeUtils.getObj().cnt);
						
						// Mode "A" allows both Wi-Fi and mobile, "W" allows only Wi-Fi and "M"
						// allows only mobile; any other connection type leaves pode false. For
						// example, mode "W" on a mobile connection starts nothing.
						String conexao = VerificaImportacao.getTipoConexao();
						switch (tc) {
							// SE WIFI
							case tcWIFI:
								if(("A".equals(conexao)) || ("W".equals(conexao))){
									pode = true;
								}
							break;
							
							// SE CHIP
							case tcMovel:

								if(("A".equals(conexao)) || ("M".equals(conexao))){
									pode = true;
								}
							break;
							
							default:
							break;
						}
					}
				}

				if (pode) {
					// Each permitted tick starts the same shared runnable on a fresh thread;
					// VerificaImportacao.startService must have created it first.
					new Thread(VerificaImportacao.getAtualizarImportacao()).start();
				}				
			}
		}
	}
				
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i("IMPORT_IMG", "Serviço criado!");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// The connection mode is read from the local parameters on every start, before the task
		// that uses it is scheduled.
		VerificaImportacao.setTipoConexao(BeeUtils.getParamLocalStr("tiposincronizacaoimagemservico", BeeDB.getDB3()));
		
		long tempoInicial = 10 * 1000;
	
		VerificaImportacao.setTimer(new Timer());
		VerificaImportacao.setTask(new MainTask());
		
		// INICIA A TAREFA (SEM OU COM ATRASO) E CONFIGURA PARA REPETI-LA A CADA 30 SEGUNDOS
		VerificaImportacao.getTimer().scheduleAtFixedRate(VerificaImportacao.getTask(), VerificaImportacao.getStartSemDelay()? 0 : tempoInicial, 30 * 1000);

		VerificaImportacao.setServicoCriado(true);

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Both are cancelled because a cancelled Timer cannot schedule again; a new Timer and
		// MainTask are created on the next start.
		if (VerificaImportacao.getTimer() != null)
			VerificaImportacao.getTimer().cancel();
	
		if (VerificaImportacao.getTask() != null)
			VerificaImportacao.getTask().cancel();
		
		VerificaImportacao.setTimer(null);
		VerificaImportacao.setTask(null);
		
		if (VerificaImportacao.getAtualizarImportacao() != null)
			VerificaImportacao.getAtualizarImportacao().stop();
		
		VerificaImportacao.setServicoCriado(false);
		

		VerificaImportacao.setRunningTask(false);
		VerificaImportacao.setRunningInsertImage(false);
		
		VerificaImportacao.setStatusTexto("Parado!");
		VerificaImportacao.setStatusColor("Parado!");
		
		super.onDestroy();
	}
}
