/*
 * Static controller for the image import service. It holds the timer, task, runnable, connection
 * mode, period phase and flags that ServicoImportacao and its MainTask read, and it pushes status
 * text, status colour and the pending image count to a registered MainActivity. startService can
 * stop everything first, then checks configuration and the enable parameter, creates a new
 * AtualizarImportacao and starts ServicoImportacao. stopService cancels everything and sets the
 * final status. setTempo reschedules the task with a period chosen by phase, and initImages
 * rebuilds the image list in the background before restarting the service in export-only mode.
 */
package bee.mobile.utils.services;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import bee.mobile.exception.MacAddressException;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.services.ServicoImportacao.MainTask;

import java.util.Timer;

public class VerificaImportacao {

	/**
	 * Periods in milliseconds: 30 s while downloading, 7,200,000 (2 h) while checking, 1,800,000
	 * (30 min) for communication, and a 10 s first delay used by setTempo.
	 */
	public static final int PERIODO_BAIXANDO = 30000;
	public static final int PERIODO_VERIFICANDO = 2 * 60 * 60 * 1000;
	public static final int PERIODO_COMUNICACAO = 30 * 60 * 1000;
	public static final int PERIODO_DELAY = 10 * 1000;
	
	/**
	 * Holds "A", "W" or "M" as MainTask compares it; ServicoImportacao.onStartCommand sets it from
	 * a local parameter.
	 */
	private static String tipoConexao;
		
	/**
	 * The current phase; setTempo compares against it and does nothing when the phase is
	 * unchanged.
	 */
	private static TIPO_PERIODO tipoPeriodo;
	private static Timer timer;
	private static MainTask task;

	/**
	 * Must be a MainActivity when set, because every status setter casts it; while it is null,
	 * status updates are skipped.
	 */
	private static Activity mActivity;

	public static String MsgComunicacaoUsuario = ""; 
	public static Exception MsgComunicacaoTecnica;

	private static boolean servicoCriado;
	
	/**
	 * MainTask skips its tick while this is true; setTempo and ServicoImportacao.onDestroy clear
	 * it.
	 */
	private static boolean runningTask;
	private static boolean runningInsertImage;

	private static Intent intentImportacao;
	
	private static AtualizarImportacao atualizarImportacao;

	/**
	 * Decides whether ServicoImportacao schedules its first tick at 0 ms or after 10 s.
	 */
	private static boolean startSemDelay;
	
	private static boolean usaConexaoInternet = true;
	
	public static enum TIPO_PERIODO
	{
		BAIXANDO,
		VERIFICANDO,
		COMUNICACAO;
	}

	public static boolean isRunningTask() {
		return runningTask;
	}

	public static boolean isUsaConexaoInternet() {
		return usaConexaoInternet;
	}

	public static void setUsaConexaoInternet(boolean usaConexaoInternet) {
		VerificaImportacao.usaConexaoInternet = usaConexaoInternet;
	}
	
	public static boolean getStartSemDelay()
	{
		return VerificaImportacao.startSemDelay;
	}
	
	public static AtualizarImportacao getAtualizarImportacao() {
		return atualizarImportacao;
	}

	public static void setAtualizarImportacao(AtualizarImportacao atualizarImportacao) {
		VerificaImportacao.atualizarImportacao = atualizarImportacao;
	}

	public static void setRunningTask(boolean running) {
		VerificaImportacao.runningTask = running;
	}
	
	public static void setRunningInsertImage(boolean runningInsertImage) {
		VerificaImportacao.runningInsertImage = runningInsertImage;
	}
	
	public static boolean isRunningInsertImage() {
		return runningInsertImage;
	}

	public static Intent getIntent() {
		return intentImportacao;
	}
	
	public static void setActivity(Activity mActivity) {
		VerificaImportacao.mActivity = mActivity;
	}
	
	public static TIPO_PERIODO getTipoPeriodo() {
		return tipoPeriodo;
	}
	
	public static String getMsgComunicacaoUsuario() {
		return MsgComunicacaoUsuario;
	}

	public static Exception getMsgComunicacaoTecnica() {
		return MsgComunicacaoTecnica;
	}
			
	public static Activity getmActivity() {
		return mActivity;
	}
	
	public static MainTask getTask() {
		return task;
	}
	
	public static void setTask(MainTask task) {
		VerificaImportacao.task = task;
	}
	
	public static Timer getTimer() {
		return timer;
	}
	
	public static void setTimer(Timer timer) {
		VerificaImportacao.timer = timer;
	}
	
	public static String getTipoConexao() {
		return tipoConexao;
	}

	public static void setTipoConexao(String tipoConexao) {
		VerificaImportacao.tipoConexao = tipoConexao;
	}
	
	public static void setTipoPeriodo(TIPO_PERIODO tipoPeriodo) {
		VerificaImportacao.tipoPeriodo = tipoPeriodo;
	}
	
	public static boolean isServicoCriado()
	{
		return VerificaImportacao.servicoCriado;
	}
	
	public static void setServicoCriado(boolean servicoCriado)
	{
		VerificaImportacao.servicoCriado = servicoCriado;		
	}
	
	public static void stopService(final Context context) {
		VerificaImportacao.stopService(context, false, false);
	}
	
	public static void stopService(final Context context, boolean desabilitado) {
		VerificaImportacao.stopService(context, desabilitado, false);
	}	
	
	
	/**
	 * Cancels the timer, then the task, then the runnable, then stops ServicoImportacao through
	 * the saved intent, whose own onDestroy cancels and resets the same state again. For the
	 * status, desabilitado wins over verificando, and with neither the status is "Parado!".
	 */
	public static void stopService(final Context context, boolean desabilitado, boolean verificando)
	{			
		if (VerificaImportacao.timer != null)
			VerificaImportacao.timer.cancel();

        if (VerificaImportacao.task != null)
        	VerificaImportacao.task.cancel();
        
        if (VerificaImportacao.atualizarImportacao != null)
        	VerificaImportacao.atualizarImportacao.stop();

		// The intent exists only after startService has launched the service, so before that
		// nothing is stopped here.
		if (VerificaImportacao.intentImportacao != null)
			context.stopService(VerificaImportacao.intentImportacao);

        
        
        if (desabilitado)
        {
        	VerificaImportacao.setStatusColor("Desabilitado!");
        	VerificaImportacao.setStatusTexto("Desabilitado!");
        }
        else
        {
        	if (verificando)
        	{
        		VerificaImportacao.setStatusColor("Verificando...");
        		VerificaImportacao.setStatusTexto("Verificando...");
        	}
        	else
        	{
        		VerificaImportacao.setStatusColor("Parado!");
        		VerificaImportacao.setStatusTexto("Parado!");
        	}
        }
        
	}

	public static void startService(final Context context)
	{
		VerificaImportacao.startService(context, false, false);
	}
	
	public static void startService(final Context context, boolean startSemDelay, boolean apenasExportar)
	{
		VerificaImportacao.startService(context, startSemDelay, apenasExportar, true);
	}
	
	public static void startService(final Context context, boolean startSemDelay, boolean apenasExportar, boolean pararAntes)
	{		
		// Stopping with verificando true leaves the status at "Verificando..." rather than
		// "Parado!" during a restart.
		if (pararAntes)
			VerificaImportacao.stopService(context, false, true);
		
        if (!(BeeUtils.AppNaoConfigurado))
        {
        	// A value other than 1 means disabled; only the status changes in that case.
        	int hab = BeeUtils.getParamLocalInt("habilitasincronizacaoimagemservico", BeeDB.getDB3());

        	if (hab == 1) {
        		// The phase resets to BAIXANDO on every start, so a later setTempo(BAIXANDO) call
        		// does nothing.
        		VerificaImportacao.tipoPeriodo = TIPO_PERIODO.BAIXANDO;

        		// A new runnable replaces any earlier one; setActivity must be called first for it
        		// to get a non-null activity.
        		VerificaImportacao.atualizarImportacao = new AtualizarImportacao(VerificaImportacao.mActivity);
        		VerificaImportacao.atualizarImportacao.setApenasExportar(apenasExportar);
        		
        		VerificaImportacao.startSemDelay = startSemDelay;
        		
        		// usaConexaoInternet is true only when the CONEXAO parameter is exactly
        		// "INTERNET".
        		VerificaImportacao.usaConexaoInternet = "INTERNET".equals(BeeUtils.getParamLocalStr("CONEXAO", BeeDB.getDB3()));
        		
        		// All static fields are set before context.startService, because onStartCommand
        		// and MainTask read them.
        		VerificaImportacao.intentImportacao = new Intent(context, ServicoImportacao.class);
        		context.startService(VerificaImportacao.intentImportacao);
        		
        		VerificaImportacao.setStatusColor("Verificando...");
        		VerificaImportacao.setStatusTexto("Verificando...");
        	}
        	else
        	{
        		VerificaImportacao.setStatusColor("Desabilitado!");
        		VerificaImportacao.setStatusTexto("Desabilitado!");	        		
        	}
        } 
        else
        {
        	VerificaImportacao.setStatusColor("Desabilitado!");
    		VerificaImportacao.setStatusTexto("Desabilitado!");	        		      	
        }
        
        // Runs in every branch, so the pending count is refreshed even when the service is
        // disabled.
        VerificaImportacao.setStatusTotal();
	}
	
	/**
	 * Counts the rows in PRODUTOS_IMG of the image database whose FL_OP is 'O'. The count is 0 if
	 * the table is missing or the query throws, and the cursor is closed in finally either way.
	 */
	public static void setStatusTotal()
	{
        if (!(BeeUtils.AppNaoConfigurado))
        {
	        SQLiteDatabase db3_img = BeeDB.getDB3_img();
        
	        int total = 0;
	        
	        if (BeeUtils.tabelaExiste(db3_img, "PRODUTOS_IMG"))
	        {
		        Cursor cImagem = null;
		        try
		        {
		        	cImagem = db3_img.rawQuery("select * from PRODUTOS_IMG where FL_OP = 'O'" , null);	        
		        	cImagem.moveToFirst();
		        	
		        	total = cImagem.getCount();
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        }
		        finally
		        {
		        	if (cImagem != null)
		        		cImagem.close();
		        }
	        }
	        
	        if (VerificaImportacao.mActivity != null)
	        	((MainActivity)VerificaImportacao.mActivity).setImagemStatusTotal(total);
        }
	}
	
	public static void setStatusTexto(String msg)
	{
		if (VerificaImportacao.mActivity != null)
			((MainActivity)VerificaImportacao.mActivity).setImagemStatusTexto(msg);
	}
	
	public static void setStatusColor(String msg)
	{
		if (VerificaImportacao.mActivity != null)
			((MainActivity)VerificaImportacao.mActivity).setImagemStatusColor(msg);
	}
	
	/**
	 * Does nothing if the phase is unchanged or the service is disabled. Otherwise it stops the
	 * current schedule and starts a new one with fixed delay. For example, VERIFICANDO runs first
	 * after 10 s and then 2 h after each previous run.
	 */
	public static void setTempo(TIPO_PERIODO t)
	{
		if (VerificaImportacao.tipoPeriodo != t)
		{
			// SE HABILITADO
			if (BeeUtils.getParamLocalInt("habilitasincronizacaoimagemservico", BeeDB.getDB3()) == 1)
			{
				VerificaImportacao.tipoPeriodo = t;
				
				if (VerificaImportacao.timer != null)
					VerificaImportacao.timer.cancel();
			 	
				if (VerificaImportacao.task != null)
					VerificaImportacao.task.cancel();
				
				if (VerificaImportacao.atualizarImportacao != null)
				{
					// Cleared so that the next MainTask tick may start the runnable again.
					VerificaImportacao.runningTask = false;
					VerificaImportacao.atualizarImportacao.stop();
				}
				
				VerificaImportacao.timer = null;
				VerificaImportacao.task = null;
				// A cancelled Timer or TimerTask cannot be scheduled again, so both are created
				// new before scheduling.
				VerificaImportacao.timer = new Timer();
				VerificaImportacao.task = new MainTask();
				
				long periodo = 0;
				
				switch (t) {
					case BAIXANDO:
						periodo = PERIODO_BAIXANDO;
						break;
					case VERIFICANDO:
						periodo = PERIODO_VERIFICANDO;
						break;
					case COMUNICACAO:
						periodo = PERIODO_COMUNICACAO;
						break;
				}
		 		
				VerificaImportacao.timer.schedule(VerificaImportacao.task, PERIODO_DELAY, periodo);
			}
		}
	}
	
	/**
	 * Passes the registered activity as the Context that the task later uses to restart the
	 * service.
	 */
	public static void initImages()
	{
		new SyncImageTask().execute(VerificaImportacao.getmActivity());
	}


	private static class SyncImageTask extends AsyncTask<Object, Integer, Integer> {
		
		private Context cnt;
		
		@Override
		protected Integer doInBackground(Object... obj) {
			
			// obj[0] is the context used to restart the service when the task ends.
			this.cnt = (Context) obj[0];			
						
			// The database work runs here on the background thread, before onPostExecute.
			this.syncImages();
			
			return 0;
		}
		
	    @Override
	    protected void onPostExecute(Integer resultado) {
			// After the rebuild, the service restarts with the normal delay, in export-only mode,
			// and is stopped first by the default pararAntes.
			VerificaImportacao.startService(this.cnt, false, true);
	    }
	    
	    @Override
	    protected void onCancelled() {
			// A cancelled task also restarts the service, so the import does not stay stopped.
			VerificaImportacao.startService(this.cnt, false, true);
	    }
		
		/**
		 * Reads image rows that have a non-empty BL_IMG and a positive CODIGO from the image
		 * database. It rewrites PRODUTOS_IMG in the main database as one marker row plus one row
		 * per image carrying the device GUID, then marks every image row FL_OP 'O'. Any exception
		 * is printed and swallowed.
		 */
		private void syncImages()
		{
	 		if (!(BeeUtils.AppNaoConfigurado))
	 		{	
	 			if (BeeUtils.getParamLocalInt("habilitasincronizacaoimagemservico", BeeDB.getDB3()) == 1)
	 			{
	 				String guid = "";
	 				
	 				try 
	 				{
	 					SQLiteDatabase db3 = BeeDB.getDB3();
	 					SQLiteDatabase db3_img = BeeDB.getDB3_img();
	 					
	 					String sql = "select CODIGO, NR_SEQ, FL_OP from PRODUTOS_IMG where BL_IMG is not null and BL_IMG <> '' and CODIGO > 0";
	 					
	 					Cursor cur = BeeUtils.getCursor(sql, db3_img);
		            	cur.moveToFirst();
		            	
						try 
						{
							// If the GUID lookup throws, guid keeps its initial value and the rows
							// are still written with it.
							guid = BeeUtils.getGUID(BeeUtils.getObj().cnt);
						} 
						catch (MacAddressException e) {
							e.printStackTrace();					
						}
						
			    		ContentValues cv = new ContentValues();
			    		cv.put("ID_ITEM", 999999999);
			    		cv.put("DS_GUID", guid);
			    		cv.put("NR_SEQ",999999999);
			    		
			    		// The clear and the marker insert happen outside the transaction below, so
			    		// they persist even if the per-image inserts roll back.
			    		db3.delete("PRODUTOS_IMG", "", null);
			    		db3.insert("PRODUTOS_IMG", null, cv);
			    		
			    		// ATUALIZA OS REGISTROS
			    		try
			    		{
			    			db3.beginTransaction();
			    			
				    		cv = new ContentValues();

			    			while (cur.isAfterLast() == false)
				            {
			    				cv.clear();
				    			
			    				int codigoProduto = BeeUtils.getCursorInt(cur, "CODIGO");                						
			    				// Repeats the query's CODIGO > 0 filter, so only rows with
			    				// positive codes are copied.
			    				if (codigoProduto > 0)
			    				{
			    					cv.put("DS_GUID", guid);
			    					cv.put("NR_SEQ", BeeUtils.getCursorInt(cur, "NR_SEQ"));                        					
			    					cv.put("ID_ITEM", codigoProduto);
			    					
			    					db3.insert("PRODUTOS_IMG", null, cv);	                							
			    				}
				                
				                cur.moveToNext();
				            }
			                
			    			cur.close();
	
			                cv.clear();
			    			cv.put("FL_OP", "O");
	
			                // Marks every image row not yet 'O' as 'O', which is what
			                // setStatusTotal counts.
			                db3_img.update("PRODUTOS_IMG", cv, "FL_OP <> 'O'", null);
		                    
			                // Marking the transaction successful makes endTransaction commit; an
			                // exception before this line makes it roll back the per-image inserts.
			                db3.setTransactionSuccessful();
			    		}
				    	finally
				    	{
				    		db3.endTransaction();
				    	}
	 				}    	        
		        	catch (Exception e)
			    	{
		        		e.printStackTrace();
			    	}
		        }
	 		}
	 	
		}
		
	}

}
