/*
 * Screen for entering or editing one delivery receipt row in ENTREGA_CANHOTO: an invoice key, an
 * invoice number and the path of a photo of the receipt. onCreate reads ID_ENTREGA from the intent
 * and, if a row with that id exists, loads it into the fields and the preview. The scanner and
 * camera are started from the click handler, and their results come back through onActivityResult,
 * which fills the key or number fields or sets imgUri. salvar checks the inputs, then salva
 * updates the row or inserts a new one, generating the next id when the id is 0, and the screen
 * closes.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import bee.mobile.R;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.BeeTitle;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.comunicacao.LeitorCamera;

import java.io.File;

public class EntregaCadForm extends Activity {

	/**
	 * Each constant's ordinal is written into a view's id in onCreate, and the click handler turns
	 * the id back into a constant, so the order here is what links views to actions.
	 */
	private enum HANDLE {
		salvar,
		ignorar,
		escanear,
		comprovante
	};

	private Context cnt = this;
	
	/**
	 * Id of the row being edited; 0 means a new entry, and salva replaces it with the generated id
	 * once inserted so a second save updates the same row.
	 */
	private int cIdEntrega = 0;
	
	private Button    btnGravar = null;
	private Button    btnIgnorar = null;
	private EditText  txtChave   = null;
	private EditText  txtNumero  = null; 
	private ImageView btnEscanear= null; 
	private ImageView imgComprovantePreview = null;
	
	private xConfig xconfig;
	private SQLiteDatabase db_r3;
	private Uri imgUri = null;
	/**
	 * Static, so the file picked for capture is shared by every instance of this class and
	 * outlives the listener call that set it until onActivityResult reads it.
	 */
	private static File imgComprovante;
	
	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			// Only views whose id was set to a HANDLE ordinal may use this listener; any other id
			// falls outside values() and throws.
			switch (HANDLE.values()[v.getId()]) {
			
			case salvar:
				EntregaCadForm.this.salvar();
				break;

			case ignorar:
				EntregaCadForm.this.ignorar();
				break;

			case escanear:
				Intent iLeitor = new Intent(EntregaCadForm.this, LeitorCamera.class);
				// Both ids are passed as 0; the result comes back with request code 1 and is
				// handled by the default branch of onActivityResult.
				iLeitor.putExtra("ID_ORDEMSERVICO", 0);
				iLeitor.putExtra("ID_ORDEMSERVICOITEM", 0);
				startActivityForResult(iLeitor, 1);
				break;
				
			case comprovante:
				BeePermissao.showCameraPreview(EntregaCadForm.this, findViewById(android.R.id.content));
				// The file is kept now; imgUri takes its path only when the camera result arrives,
				// so a cancelled capture leaves the attachment check in salvar as it was.
				imgComprovante = BeePermissao.getImageAnexo();
				break;
			}
		}
	};
	
	public void ignorar() {
		finish();
	}

	/**
	 * Builds the condition used by both the existence check and the update, so both target the
	 * same id_entrega.
	 */
	private String getWhere(Integer cIdEntrega) {
		String strWhere = "";
		
		strWhere = "id_entrega = " + cIdEntrega;
		
		return strWhere;
	}
	
	/**
	 * Returns true when at least one row has this id; a query error also yields false, which makes
	 * salva take the insert path.
	 */
	private boolean verificaExisteRegistro(Integer cIdEntrega) {
    	boolean _return = false;

    	Cursor cur = null;
		
		try {
			
			cur = db_r3.rawQuery("select id_entrega from ENTREGA_CANHOTO where " + getWhere(cIdEntrega), null);
	        cur.moveToFirst();
	        if (cur.getCount() > 0){
	        	_return = true;
	        }
		
		} catch (Exception e) {
			_return = false;
		} finally {
			cur.close();
		}
		return _return;
    }
  	
	/**
	 * Writes the form into ENTREGA_CANHOTO; imgUri must be non-null here, which salvar ensures
	 * before calling. DT_HORA is the formatted current date and time joined by a space.
	 */
	private void salva(Integer cId) {
		
		ContentValues cv_r3 = new ContentValues(); 
		cv_r3.put("DT_HORA", BeeUtils.GetDataFormatada() + " " + BeeUtils.GetHoraFormatadaHM());
		cv_r3.put("DS_CHAVE_NOTA", txtChave.getText().toString());
		cv_r3.put("NR_NOTA", txtNumero.getText().toString());
		cv_r3.put("BL_ANEXO_HDPATH", imgUri.toString());
		
		Integer cCodigo = cId;
		
		if(verificaExisteRegistro(cCodigo)) {
			db_r3.update("ENTREGA_CANHOTO", cv_r3, getWhere(cCodigo),null);
		} else { 
			
			// Id 0 with no row of that id means a new entry: take the highest id and add one, e.g.
			// highest 7 gives 8, and an empty table leaves 0 so the first id is 1.
			if (cCodigo == 0) {
				Cursor cursor = db_r3.rawQuery("select * from ENTREGA_CANHOTO order by id_entrega DESC", null);
				if (!cursor.isAfterLast()) {
					cursor.moveToFirst();
					cCodigo = cursor.getInt(cursor.getColumnIndex("ID_ENTREGA"));
				}				
				cCodigo=cCodigo+1;
				// Stored back in the field so later saves on this screen find the row and update
				// it.
				cIdEntrega = cCodigo;
			}
			
			cv_r3.put("ID_ENTREGA", cCodigo);
			db_r3.insert("ENTREGA_CANHOTO", null, cv_r3);
		}
		
	}

	/**
	 * Checks run in order and stop at the first failure with a message: key or number required, a
	 * given key must be 44 characters after trimming, and a photo must be attached. Only when all
	 * pass is the row saved and the screen closed.
	 */
	public void salvar() {
        
        util up = new util();
        
        if(txtChave.getText().toString().isEmpty() && txtNumero.getText().toString().isEmpty()) {
        	up.showmessage(EntregaCadForm.this, "**OPS***", "Obrigatório informar a chave da nota ou o número da nota!");
        	return;
        }
        
        if( !txtChave.getText().toString().isEmpty() && (txtChave.getText().toString().trim().length() != 44) ) {
        	up.showmessage(EntregaCadForm.this, "**OPS***", "A chave da nota obrigatóriamente deve possuir 44 caracteres!");
        	return;
        }
        
        if(imgUri == null || imgUri.toString().trim().length() == 0 ) {
            up.showmessage(EntregaCadForm.this, "**OPS***", "O anexo do canhoto é obrigatório!\n\nClique na pré-visualização para inserir um anexo.");
            return;
        }

		salva(cIdEntrega);

		EntregaCadForm.this.finish();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Locks rotation to the current orientation family: a device held sideways stays
		// landscape, either way up, for the life of this screen.
		int orientation = getResources().getConfiguration().orientation;
		Configuration config = getResources().getConfiguration();
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}		
		
		xconfig = (xConfig) getIntent().getSerializableExtra("CONFIG");
		
		Bundle extras = getIntent().getExtras();
		// A missing ID_ENTREGA reads as 0, which opens a blank form for a new entry.
		cIdEntrega = extras.getInt("ID_ENTREGA");
		
		db_r3 = BeeDB.getDB3();
		
		setContentView(R.layout.activity_entregacadform);
		
		//título
		BeeTitle.setTitle(this, "Entregas" , "Lançamento");
		
		txtChave   = (EditText) findViewById(R.id.txtChave);
		txtNumero  = (EditText) findViewById(R.id.txtNumero);
		
		btnEscanear = (ImageView) findViewById(R.id.btnEscanearEntrega);
		// Replacing the layout id with the ordinal is what lets the shared handler dispatch; these
		// views are looked up by layout id before this point, not after.
		btnEscanear.setId(HANDLE.escanear.ordinal());
		btnEscanear.setOnClickListener(handler);
		
		imgComprovantePreview = (ImageView) findViewById(R.id.imageViewComprovante);
		imgComprovantePreview.setId(HANDLE.comprovante.ordinal());
		imgComprovantePreview.setOnClickListener(handler);
		
        //TextWatcher
        TextWatcher textWatcher = new TextWatcher(){ 
            public void afterTextChanged(Editable s) {

            	// A 44-character key, typed or scanned, fills the number from characters 25 to 33
            	// (zero-based, nine characters) and locks the number field so it stays in step
            	// with the key.
            	if(s.toString().length() == 44){

            		String strRetiraCadeaCodBar = s.toString().substring(25,34);
            		
            		txtNumero.setText( strRetiraCadeaCodBar );
            		txtNumero.setEnabled(false);
            	}
            } 

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 

            public void onTextChanged(CharSequence s, int start, int before, int count) {} 
        }; 
		
        txtChave.addTextChangedListener(textWatcher); 
        
		btnGravar   = (Button) findViewById(R.id.btnGravar);
		btnGravar.setId(HANDLE.salvar.ordinal());
		btnGravar.setOnClickListener(handler);
		
		btnIgnorar  = (Button) findViewById(R.id.btnIgnorar);
		btnIgnorar.setId(HANDLE.ignorar.ordinal());
		btnIgnorar.setOnClickListener(handler);

		
        //Preenche os campos
		try {
			// For a new entry id 0 normally matches no row and the fields stay empty; any failure
			// here is shown and logged rather than closing the screen.
			String strSQL = "select * from ENTREGA_CANHOTO where id_entrega = " + cIdEntrega;
			
			Cursor cursor = db_r3.rawQuery("" + strSQL, null);

			if (!cursor.isAfterLast()) {

				cursor.moveToFirst();
				txtChave.setText(cursor.getString(cursor.getColumnIndex("DS_CHAVE_NOTA")));
				txtNumero.setText(cursor.getString(cursor.getColumnIndex("NR_NOTA")));
				
				// The stored path is restored to imgUri, so an edited entry passes the attachment
				// check in salvar without taking a new photo.
				imgUri = Uri.parse(cursor.getString(cursor.getColumnIndex("BL_ANEXO_HDPATH")));
				imgComprovantePreview.setImageURI(imgUri);
			}

			cursor.close();

		} catch (Exception E) {
			String message = "*** MENSAGEM DE ERRO *** " + E.getMessage();
			util up = new util();
			up.showmessage(EntregaCadForm.this, "SQL ERR", message.toString());
			up.SaveErrMensagem(message);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// Request code 75 is taken as the camera capture result. Only a taken photo becomes
		// imgUri and refreshes the preview.
		case 75:
			if(resultCode == Activity.RESULT_OK){
				try{
					
					// If imgComprovante is null the previous imgUri, possibly null, is kept and
					// shown.
					if (imgComprovante != null) imgUri = Uri.parse(imgComprovante.getPath());
					imgComprovantePreview.setImageURI(imgUri);
					BeeMsg.showShortToast(cnt, "Comprovante anexado com sucesso!");

				}catch(Exception e){
					BeeMsg.showShortToast(cnt, "Ocorreu um problema ao anexar o comprovante!");
				}
			}
			break;
		// Scanner results: a 44-character code is a key and goes to txtChave, whose watcher then
		// fills and locks the number; any other length is taken as the number and re-enables its
		// field.
		default:
			if (resultCode == Activity.RESULT_OK) {
	            if (null != data) { 
	            	
	            	String cTipo = data.getStringExtra("tipo");                                                   
	                if ("QRCODE".equals(cTipo)){                                            
	                	String cCodigoBarras = data.getStringExtra("resultado_leitor");
	          
	                	if (cCodigoBarras.length() == 44) {
	                		txtChave.setText(cCodigoBarras);
	                	} else {
	                		txtNumero.setText(cCodigoBarras);
	                		txtNumero.setEnabled(true);
	                	}
	                	
	                }
	            }
	        }	
		}
	}
	
}
