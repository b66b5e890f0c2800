/*
 * Runs a synchronization on a background thread through AtualizaDados.atualizar, logging its
 * start, any failure and the elapsed time via the form's Mens. The constructor hands itself to
 * atualiza.task so the update code can call exec, whose text appears in the form's loading dialog
 * on the UI thread. When the task completes or is cancelled, finalizar re-enables the form's
 * controls, stops its timers and dialog, unlocks MainActivity and reloads the activity.
 */
package bee.mobile.atualiza;

import android.os.AsyncTask;

import bee.mobile.AtualizarNovoForm;
import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.utils.BeeUtils;

public class AtualizaTask extends AsyncTask<Object, String, Object> {
	
	private AtualizaDados atualiza;
	private AtualizarNovoForm obj;
	
	public AtualizaTask(AtualizaDados atualiza, AtualizarNovoForm obj) {
		this.atualiza = atualiza;
		this.obj = obj;
		this.atualiza.task = this;
	}
	
	/**
	 * Callable from the worker thread; publishProgress routes the text to onProgressUpdate on the
	 * UI thread.
	 */
	public void exec(String msg) {
		this.publishProgress(msg);
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		long tempoInicial = System.currentTimeMillis();
		
		obj.Mens("Iniciando processo de sincronização");
		try {
			atualiza.atualizar();
    	} catch (Exception e) {
    		e.printStackTrace();
    		obj.Mens("Erro durante sincronização.\nMensagem técnica:");
    		String stack = e.getMessage();
    		for (StackTraceElement ste : e.getStackTrace()) {
    			if (stack != "") {
    				stack += "\n";
    			}
    			stack += ste.toString();
    		}
    		obj.Mens("[*FC*][*C*][*FS*]" + stack);
    	} catch (Error e) {
    		e.printStackTrace();
    		obj.Mens("Erro grave durante sincronização.\nMensagem técnica:");
    		String stack = e.getMessage();
    		for (StackTraceElement ste : e.getStackTrace()) {
    			if (stack != "") {
    				stack += "\n";
    			}
    			stack += ste.toString();
    		}
    		obj.Mens("[*FC*][*C*][*FS*]" + stack);
    	} finally {
    		long tempoFinal = System.currentTimeMillis();
    		long dt = tempoFinal - tempoInicial;
    		String _dt = dt + "ms";
    		// Integer division truncates, e.g. 125000 ms gives 125 s, which is not below 60, so
    		// 125/60 = 2 and the text becomes "2m" once any ".00" is removed.
    		dt = (long) dt / 1000;
    		if (dt < 60) {
    			_dt = BeeUtils.formataNumero(dt).replace(".00", "") + "s";
    		} else if ((((dt) / 60) < 60)) {
    			_dt = BeeUtils.formataNumero((dt) / 60).replace(".00", "") + "m";
    		} else {
    			_dt = BeeUtils.formataNumero((dt / 60) / 60).replace(".00", "") + "h";
    		}
    		
    		obj.Mens("Finalizado processo de sincronização: " + _dt);
    	}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		// The dialog may not exist, so progress text is dropped then.
		if (obj.load != null) {
			obj.load.setMessage(values[0]);
		}
	}
	
	@Override
	protected void onCancelled(Object result) {
		obj.Mens("[*N*]SINCRONIZAÇÃO CANCELADA!");
		obj.MensBar("[*FC*][*C*]Sincronização não realizada");
		// Switches the shared progress bar to the error drawable so the cancellation is visible.
		atualiza.progressBar.setProgressDrawable(atualiza.context.getResources().getDrawable(R.drawable.progress_bar_error));
		
		finalizar();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		obj.MensBar("Concluído");
		finalizar();
	}
	
	private void finalizar() {
		obj.ShowMens();
		obj.btnTipoConexao.setEnabled(true);
		obj.chkBaixarImagens.setEnabled(true);
		obj.chkUtilizarZip.setEnabled(true);
		obj.btnAtualizar.setEnabled(true);
		obj.btnFechar.setEnabled(true);
		// Each timer is set to null after cancelling so later null checks treat it as stopped.
		if (obj.countDownTimerAtualizacao != null) {
			obj.countDownTimerAtualizacao.cancel();
			obj.countDownTimerAtualizacao = null;
		}
		if (obj.countDownTimerAtualizacaoItem != null) {
			obj.countDownTimerAtualizacaoItem.cancel();
			obj.countDownTimerAtualizacaoItem = null;
		}
		if (obj.load != null) obj.load.cancel();
		
		((MainActivity)obj.getActivity()).unlock();

		obj.recarregaAtividade();
	}

}
