package bee.mobile.form.outros;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.GPSTracker;

public class PedidoItemx extends BeeFragment {
	
	private Context cnt;
	private Dialog dialogTecNum;
	private TextView lblNumero;
	

	private boolean bolgotLocation = false;
	private Dialog loadingDialog;
	private TextView lblBaixandoImg = null;
	private LoadingTask loadGps = null;
	private GPSTracker gps = null;
	private String cItemUnidade = "";
	private String cGPSLatitude = "0";
	private String cGPSLongitude = "0";
	private String cGPSPrecisao = "0";
	private LinearLayout pnlGeral = null;
	private LinearLayout pnlBottom = null; 

	private int nTecFlag;
	private Button btnVirgula = null;
	
	private  SQLiteDatabase db_r3Att;

	View.OnClickListener handler;


	public void ShowTecNum(String title, String valorinicial){
		dialogTecNum = new Dialog(cnt);
		
		dialogTecNum.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogTecNum.setContentView(R.layout.activity_pedidoitemx_dialog);
		
		lblNumero = (TextView)dialogTecNum.findViewById(R.id.lblNumero);
		
		btnVirgula = (Button)dialogTecNum.findViewById(R.id.btnVirgula);

		if (BeeUtils.getParamEmpresaBol("NM_FANTASIA", "EMPRESA EXEMPLO", db_r3Att)){
			// The decimal key is restricted only when the company-name parameter matches and
			// nTecFlag is 1; otherwise it keeps the layout's default state.
			if (nTecFlag==1){
				// a virgula so fica habilitada para itens vendidos em KG
				if(!cItemUnidade.toUpperCase().equals("KG")){
					btnVirgula.setEnabled(false);
				}else{
					btnVirgula.setEnabled(true);
				}
			}
		}
		
		pnlGeral = (LinearLayout)dialogTecNum.findViewById(R.id.LayoutContent);
		pnlBottom = (LinearLayout)dialogTecNum.findViewById(R.id.LayoutBottom);

		// Only buttons one level deep inside the LinearLayout rows of LayoutContent are wired;
		// deeper nesting is skipped.
		for(int i=0;i<=pnlGeral.getChildCount()-1;i++){
			View vw = pnlGeral.getChildAt(i);
			if (vw!=null){
				if (vw instanceof LinearLayout){
					for(int x=0;x<=((ViewGroup)vw).getChildCount()-1;x++){
						View vw1 = ((ViewGroup)vw).getChildAt(x);
						if (vw1!=null){
							if (vw1 instanceof Button){
								// Every keypad button gets the same id 1011, so the handler has to
								// tell keys apart by the tag, which holds the button's caption.
								vw1.setId(1011);
								((Button)vw1).setTag(((Button)vw1).getText().toString());
								vw1.setOnClickListener(handler);
							}
						}	
					}					
				}
			}
		}
		
		for(int z=0;z<=pnlBottom.getChildCount()-1;z++){
			View vw2 = pnlBottom.getChildAt(z);
			if (vw2!=null){
				if (vw2 instanceof Button){
					vw2.setId(1011);
					((Button)vw2).setTag(((Button)vw2).getText().toString());
					vw2.setOnClickListener(handler);
				}
			}
		}	
		
		dialogTecNum.show();
	}		

	private boolean bolInformouDetalhes = false;
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);

	    // Returning without extras leaves bolInformouDetalhes at its previous value.
	    if(data!=null)
	    {
	    	bolInformouDetalhes = data.getBooleanExtra("INFORMOUDETALHES", false);
	    }
	}	
	
    /**
     * Always reports the key as consumed, so no key reaches the default handling; back instead
     * runs ignorarItem.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ignorarItem();
        }
        return true;
    }	

	
	/**
	 * Polls the GPS by sleeping 200 ms in the background and then reading the tracker on the UI
	 * thread; it re-executes itself until a nonzero latitude arrives, so a fix stuck at latitude 0
	 * keeps it looping.
	 */
	class LoadingTask extends AsyncTask<String, String, Boolean> {
	    @Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
			if (gps.isHabilitado() && gps.getLocation()!=null){
				
				cGPSLatitude = String.valueOf(gps.getLatitude());
				cGPSLongitude = String.valueOf(gps.getLongitude());
				cGPSPrecisao = String.valueOf(gps.getAccuracy());
				
				// A latitude of exactly 0 is treated as no fix yet, even when the GPS is enabled
				// and a location object exists.
				if (gps.getLatitude()!=0){
	                loadingDialog.dismiss();
					
					beforeFinalizaGravacaoPedido(false);
				}else{
					// ainda sem posicao valida: tenta de novo
					new LoadingTask().execute();
				}
			}else{
				// Clearing loadingDialog and loadGps here lets the next save attempt build a fresh
				// dialog and task.
				loadingDialog.dismiss();
				loadingDialog = null;
				BeeMsg.showToast(BeeUtils.getObj().cnt,"Habilite o GPS para poder salvar o item!");
				loadGps = null;
			}
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
			// The dialog is only created when loadingDialog is null, so the retries started from
			// onPostExecute reuse the one already shown instead of stacking new dialogs.
			if (!bolgotLocation && loadingDialog==null){
	            loadingDialog = new Dialog(BeeUtils.getObj().cnt);
	            loadingDialog.setTitle("");
	            loadingDialog.setContentView(R.layout.loading);
	            loadingDialog.setCancelable(false);

	            lblBaixandoImg = (TextView)loadingDialog.findViewById(R.id.lblBaixandoImg);
	            lblBaixandoImg.setText("Buscando localização aguarde...");

	            loadingDialog.show();				
			}
	    }

	    @Override
	    protected Boolean doInBackground(String... args) {
	        try {
	            Thread.sleep(200);
	            return true;
	        }catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        }
	    }

	}	
	
}
