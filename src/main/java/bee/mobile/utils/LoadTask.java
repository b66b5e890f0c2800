/*
 * Runs atualizar off the UI thread and reports to the form. doInBackground logs a start message,
 * then any Exception or Error with each stack frame, and in every case the elapsed milliseconds.
 * Text passed to exec appears in the loading dialog. At the end, onPostExecute re-enables the
 * buttons, stops the countdown timer and closes the dialog.
 */
package bee.mobile.utils;

import android.os.AsyncTask;

import bee.mobile.AtualizarNovoForm;
import bee.mobile.atualiza.AtualizaDados;

public class LoadTask extends AsyncTask<Object, String, Object> {
	
	private AtualizaDados atualiza;
	private AtualizarNovoForm obj;

	public LoadTask(AtualizaDados atualiza,final AtualizarNovoForm obj) {
		this.atualiza=atualiza;
		this.obj=obj;
	}

	/**
	 * publishProgress hands the text to onProgressUpdate on the UI thread, so this can be called
	 * from the background work.
	 */
	public void exec(String mens) {
		publishProgress(mens);
	}

	@Override
	protected Object doInBackground(Object... params) {
		long i=System.currentTimeMillis();
		obj.Mens("Iniciando o processo de atualiza\u00e7\u00e3o");
		try {
			atualiza.atualizar();
		} catch (Exception e) {
			e.printStackTrace();
			obj.Mens("Erro na atualiza\u00e7\u00e3o: "+e.getMessage());
			for (StackTraceElement s:e.getStackTrace()) {
				obj.Mens(s.toString());
			}
		} catch (Error e) {
			e.printStackTrace();
			obj.Mens("Erro grave na atualiza\u00e7\u00e3o: "+e.getMessage());
			for (StackTraceElement s:e.getStackTrace()) {
				obj.Mens(s.toString());
			}
		} finally {
			long j=System.currentTimeMillis();
			obj.Mens("Fim da atualiza\u00e7\u00e3o: "+(j-i));
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		obj.load.setMessage(values[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
       obj.MensBar("Finalizado");
       obj.ShowMens();

       obj.btnAtualizar.setEnabled(true);
       obj.btnFechar.setEnabled(true);
       // Setting the field to null after cancel lets later null checks treat the timer as stopped.
       if (obj.countDownTimerAtualizacao != null) {
           obj.countDownTimerAtualizacao.cancel();
           obj.countDownTimerAtualizacao = null;
       }
       obj.load.cancel();
    }
    
}
