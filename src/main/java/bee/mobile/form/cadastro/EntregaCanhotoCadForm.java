/*
 * Records a delivery stub: a 44-character invoice key, the number cut from it, and the path of a
 * photo of the stub, kept in table ENTREGA_CANHOTO of the database from BeeDB.getDB3().
 * onActivityCreated reads the ID_ENTREGA argument, gives all four clickable views one listener by
 * setting each view's id to a HANDLE ordinal, and loads any existing row for that id. The key
 * comes from typing or from the LeitorCamera scan result, and the photo path from
 * onActivityResult. salvar checks both before salva updates or inserts the row and the fragment
 * goes back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.comunicacao.LeitorCamera;

import java.io.File;

public class EntregaCanhotoCadForm extends BeeFragment {

	private xConfig xconfig;

	Bundle extras = null;

	private Button btnGravar = null, btnIgnorar = null;
	private int cIdEntrega;
	private EditText txtChave = null, txtNumero = null;
	private ImageView btnEscanear = null, imgComprovantePreview = null;
	private static File imgComprovante;
	private Uri imgUri = null;

	private SQLiteDatabase db_r3;
	private Context cnt;

	/**
	 * onClick turns a view id back into a constant by position, so these constants and the
	 * ordinals set in onActivityCreated must stay in step.
	 */
	private enum HANDLE {
		salvar, ignorar, escanear, comprovante,
	}

	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			// Works only because each wired view's layout id was replaced by an ordinal from 0 to
			// 3; any larger id would throw ArrayIndexOutOfBoundsException.
			switch (HANDLE.values()[v.getId()]) {
			case salvar:
				salvar();
				break;
			case ignorar:
				ignorar();
				break;
			case escanear:
				Intent intent = new Intent(cnt, LeitorCamera.class);
				intent.putExtra("ID_ORDEMSERVICO", 0);
				intent.putExtra("ID_ORDEMSERVICOITEM", 0);
				intent.putExtra("LEITOR_AUTOMATICO", true);
				// Request code 1 lands in the else branch of onActivityResult, which takes every
				// code except 75.
				startActivityForResult(intent, 1);
				break;
			case comprovante:
				// #region Tirar foto do comprovante
				BeeUtils.esconderTeclado(getActivity(), getView());
				BeePermissao.showCameraPreview(getActivity(), getView());
				// Held in a static field, so it is shared by every instance of this form. imgUri
				// takes its path only when the photo result arrives.
				imgComprovante = BeePermissao.getImageAnexo();
				// #endregion
				break;
			default:
				break;
			}
		}
	};

	public void ignorar() {
		fragmentoVoltar();
	}

	/**
	 * The id is concatenated into the clause text, so a null id gives "id_entrega = null", which
	 * matches no row.
	 */
	private String getWhere(Integer id_entrega) {
		return "id_entrega = " + id_entrega;
	}

	/**
	 * True when the query returns at least one row. Any exception during the query yields false,
	 * which sends salva down the insert path.
	 */
	private boolean verificaExisteRegistro(Integer id_entrega) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db_r3.rawQuery("select id_entrega from ENTREGA_CANHOTO where " + getWhere(id_entrega), null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				result = true;
		} catch (Exception exc) {
			result = false;
		} finally {
			cursor.close();
		}

		return result;
	}

	/**
	 * imgUri must be non-null here; salvar checks this first. An existing row is updated in place;
	 * otherwise a row is inserted.
	 */
	private void salva(Integer id_entrega) {

		ContentValues regItem = new ContentValues();

		regItem.put("DT_HORA", BeeUtils.GetDataFormatada() + " " + BeeUtils.GetHoraFormatadaHM());
		regItem.put("DS_CHAVE_NOTA", txtChave.getText().toString());
		regItem.put("NR_NOTA", txtNumero.getText().toString());
		regItem.put("BL_ANEXO_HDPATH", imgUri.toString());

		if (verificaExisteRegistro(id_entrega)) {
			db_r3.update("ENTREGA_CANHOTO", regItem, getWhere(id_entrega), null);
		} else {

			// Id 0 means no delivery was passed in, so a new id is taken from the highest one
			// stored.
			if (id_entrega == 0) {
				String sql2 = "select * from ENTREGA_CANHOTO order by id_entrega DESC";
				Cursor lastCursor = db_r3.rawQuery(sql2, null);

				// A fresh cursor on an empty table reports isAfterLast as true, so id_entrega
				// stays 0 and the first record gets id 1.
				if (!lastCursor.isAfterLast()) {
					lastCursor.moveToFirst();
					id_entrega = lastCursor.getInt(lastCursor.getColumnIndex("ID_ENTREGA"));
				}
				// Example: if the highest stored id is 7, the new row gets 8. cIdEntrega is
				// updated so that a second save from this form updates that row instead of
				// inserting another.
				id_entrega += 1;
				cIdEntrega = id_entrega;
			}

			regItem.put("ID_ENTREGA", id_entrega);
			db_r3.insert("ENTREGA_CANHOTO", null, regItem);
		}
	}

	public void salvar() {

		util dialogError = new util();
		// The length check runs on trimmed text, but salva stores the field text untrimmed.
		if (txtChave.getText().toString().trim().length() != 44) {
			dialogError.showmessage(cnt, "**OPS***", "A chave da nota obrigatóriamente deve possuir 44 caracteres!");
			return;
		}

		if (imgUri == null || imgUri.toString().trim().length() == 0) {
			dialogError.showmessage(cnt, "**OPS***", "O anexo do canhoto é obrigatório!\n\nClique na pré-visualização para inserir um anexo.");
			return;
		}
		salva(cIdEntrega);
		fragmentoVoltar();

	}

	@Override
	public void onStart() {

		super.onStart();
		// Hands the current activity to the BeeUtils singleton each time the fragment becomes
		// visible.
		BeeUtils.getObj().setCnt(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_entregacanhotocadform, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		cnt = getActivity();

		int orientation = getResources().getConfiguration().orientation;
		getResources().getConfiguration();
		// Locks the screen to the sensor variant of the current orientation, so the device can
		// flip within landscape or within portrait but not switch between them.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		extras = getArguments();

		xconfig = (xConfig) extras.getSerializable("CONFIG");

		// Arguments must be set before this runs. A missing ID_ENTREGA reads as 0, which salva
		// treats as a new record.
		cIdEntrega = extras.getInt("ID_ENTREGA");
		db_r3 = BeeDB.getDB3();

		setActionBarTitle("Entregas", "Lançamento", 0, MainActivity.TIPO_MENU.MENU_BACK);

		txtChave = (EditText) findViewById(R.id.txtChave);
		txtNumero = (EditText) findViewById(R.id.txtNumero);
		// The number field is filled only by the key watcher or by a loaded row.
		txtNumero.setEnabled(false);
		btnEscanear = (ImageView) findViewById(R.id.btnEscanearEntrega);
		btnEscanear.setId(HANDLE.escanear.ordinal());
		btnEscanear.setOnClickListener(handler);
		imgComprovantePreview = (ImageView) findViewById(R.id.imageViewComprovante);
		imgComprovantePreview.setId(HANDLE.comprovante.ordinal());
		imgComprovantePreview.setOnClickListener(handler);

		txtChave.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Extrai o número da nota a partir da chave de 44 caracteres
				if (s.toString().length() == 44) {
					String nr = s.toString().substring(25, 34);
					txtNumero.setText(nr);
				}
			}
		});

		btnGravar = (Button) findViewById(R.id.btnGravar);
		btnGravar.setId(HANDLE.salvar.ordinal());
		btnGravar.setOnClickListener(handler);
		btnIgnorar = (Button) findViewById(R.id.btnIgnorar);
		btnIgnorar.setId(HANDLE.ignorar.ordinal());
		btnIgnorar.setOnClickListener(handler);

		try {

			String sql = "select * from ENTREGA_CANHOTO where id_entrega = " + cIdEntrega;
			Cursor cursor = db_r3.rawQuery("" + sql, null);

			// When no row matches, the cursor reports isAfterLast and the fields stay blank for a
			// new entry.
			if (!cursor.isAfterLast()) {

				cursor.moveToFirst();
				txtChave.setText(cursor.getString(cursor.getColumnIndex("DS_CHAVE_NOTA")));
				txtNumero.setText(cursor.getString(cursor.getColumnIndex("NR_NOTA")));
				imgUri = Uri.parse(cursor.getString(cursor.getColumnIndex("BL_ANEXO_HDPATH")));
				imgComprovantePreview.setImageURI(imgUri);

			}
			cursor.close();

		} catch (Exception ex) {
			// Query errors are both shown in a dialog and saved through util.
			String msgerr = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
			util dialogError = new util();
			dialogError.showmessage(cnt, "SQL ERR", msgerr.toString());
			dialogError.SaveErrMensagem(msgerr);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 75 is matched as the photo result; only a taken photo sets imgUri and
		// refreshes the preview.
		if (requestCode == 75) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// If the shared file is null, imgUri keeps its previous value and the preview
					// shows that.
					if (imgComprovante != null) imgUri = Uri.parse(imgComprovante.getPath());
					imgComprovantePreview.setImageURI(imgUri);
					BeeMsg.showShortToast(cnt, "Comprovante anexado com sucesso!");
				} catch (Exception ex) {
					BeeMsg.showShortToast(cnt, "Ocorreu um problema ao anexar o comprovante!");
					return;
				}
			}
		} else {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Only a QRCODE result is copied into the key field. Setting the text triggers the
				// watcher, so a 44-character result also fills the number.
				if ("QRCODE".equals(data.getStringExtra("tipo"))) {
					String msg = data.getStringExtra("resultado_leitor");
					txtChave.setText(msg);
				}
			}
		}
	}

}
