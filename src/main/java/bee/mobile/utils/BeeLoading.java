/*
 * Shows a non-cancelable progress dialog with a default or supplied message and later closes it.
 * The inner thread prepares its own Looper, posts a show call through a Handler bound to it, then
 * loops. cancel sets a flag under the BeeLoading lock, closes the dialog and posts a quit to that
 * Looper. The flag is checked under the same lock before the handler is made and again before
 * showing, so a cancel that comes first keeps the dialog from appearing.
 */
package bee.mobile.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BeeLoading {
	private ProgressDialog dialog;
	private Context tela;
	/**
	 * Always null when a constructor checks it, so it ends up referring to this same instance.
	 */
	private BeeLoading load;
	private String msg="Aguarde! Carregando...";
	private boolean cancelado;
	
	public BeeLoading(Context cnt) {
		tela = cnt;	
		if(load==null) {
			load=this;
		}
	}
	public BeeLoading(Context cnt,String msg) {
		tela = cnt;	
		this.msg=msg;
		if(load==null) {
			load=this;
		}		
	}
	
	public ExecutaMsg handleMsg=new ExecutaMsg();
	
	// Shows the loading dialog from a thread with its own Looper
	public class ExecutaMsg extends Thread implements Runnable{
	     private Runnable r; 
	     private Handler handler; 
	     
	    @Override
		public void run() {
			Looper.prepare();
			synchronized (BeeLoading.this) {
				if (cancelado) {
					return;
				}
				handler = new Handler(); 
			}
			r = new Runnable() {
				@Override
				public void run() {
					synchronized (BeeLoading.this) {
						if (!cancelado) {
							load.show();
						}
					}
				}
			};
			handler.post(r); 
			Looper.loop();
		}
	}
	
	
	public void setMsg(String msg) {
	}
	
	public void show() {
		try {
			dialog = new ProgressDialog(tela);
			dialog.setCancelable(false);
			dialog.setMessage(msg);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void cancel() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
		
		
		Handler h;
		synchronized (this) {
			cancelado = true;
			h = handleMsg.handler;
		}
		
		try {
			if(dialog!=null) {
				dialog.setCancelable(true);
				dialog.cancel();				
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(dialog!=null) {
				dialog.setCancelable(true);
				dialog.cancel();
			}
		}
		
		if (h != null) {
			h.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the loading thread, so myLooper is that thread's Looper, and
					// quitting it ends the Looper.loop call in run.
					Looper.myLooper().quit();
				}
			});
		}
	}
	
	
	
}
