/*
 * Shows one compromisso passed in the fragment arguments and lets the user pick a status and type
 * notes. It saves or deletes the compromisso's row in COMPROMISSO in getDB3 and copies the status
 * text into COMPROMISSOS in getDB3_user. onActivityCreated must run first: it loads the object,
 * its cursor and its status list, binds the views and gives the four buttons the ids that the
 * shared click handler dispatches on. The status dialog sets idStatus, intStatus and flStatus,
 * which salvar then writes. Both salvar and excluir finish by going back through cancelar.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.classes.Compromissos;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeUtils;

public class CompromissoChamadoCadSemOs extends BeeFragment {
	private Context cnt;
	private Compromissos compromisso = null;
	private Button btnSalvar = null;
	private Button btnCancelar = null;
	private Button btnExcluir = null;
	private Button btnStatus = null;


	private EditText txtAssunto = null;
	private EditText txtObs = null;

	private Cursor compromissoCursor = null;
	private int idStatus = 0;
	private String flStatus = "A";
	private int intStatus = -1;

	private TextView lblCliente = null;
	private	TextView lblEndereco = null;
	private TextView lblSolicitante = null;
	private TextView lblSetor = null;

	/**
	 * Shared by all four buttons: shows a loading indicator, runs the action that matches the view
	 * id set in onActivityCreated, then cancels the indicator.
	 */
	private View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			BeeLoading loading = new BeeLoading(cnt);
			loading.handleMsg.start();

			if(v.getId() == 5)
				salvar();
			if(v.getId() == 7)
				cancelar();
			if(v.getId() == 9)
				ShowStatus();
			if(v.getId() == 6)
				excluir();
			loading.cancel();
		}
	};

	/**
	 * Lists the loaded status descriptions; picking one stores its id, its index and a one-letter
	 * flag for salvar to use. Nothing opens when dsStatus is null.
	 */
	public void ShowStatus(){
			if(compromisso.dsStatus != null){
			AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());

			alertbox.setTitle("Status ...");
			alertbox.setItems(compromisso.dsStatus, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int selected) {

									idStatus = compromisso.idStatus[selected];
									intStatus = selected;
									btnStatus.setText(idStatus + " - " + compromisso.dsStatus[selected]);

									// The flag comes from the description text: ATENDIDO or
									// ATENDIMENTO FINALIZADO gives E, ATENDIMENTO INICIAL gives I,
									// and anything else gives A; ATENDIMENTO INICIAL contains
									// neither of the first two texts, so it yields I.
									if(String.valueOf(compromisso.dsStatus[selected]).contains("ATENDIDO") || String.valueOf(compromisso.dsStatus[selected]).contains("ATENDIMENTO FINALIZADO"))
										flStatus = "E";
									else if(String.valueOf(compromisso.dsStatus[selected]).contains("ATENDIMENTO INICIAL"))
										flStatus = "I";
									else
										flStatus = "A";
									}
								});

			alertbox.create().show();
		}
	}

	/**
	 * Asks for confirmation first; only Sim deletes, while Não just closes the dialog.
	 */
	private void excluir(){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());

		alertbox.setMessage("Excluir compromisso ?");
		alertbox.setNegativeButton("Não", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {}
							});

		alertbox.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
				
									// Removes the record and its NUMERADORES rows by
									// id_compromisso, then resets the status text in the user
									// database before leaving the screen.
									BeeUtils.execSQL(BeeDB.getDB3(), "delete from COMPROMISSO where id_compromisso = " + compromisso.id_compromisso);				
									BeeUtils.execSQL(BeeDB.getDB3(), "delete from NUMERADORES where id_compromisso = " + compromisso.id_compromisso);
									
									BeeUtils.execSQL(BeeDB.getDB3_user(), "update COMPROMISSOS set DS_STATUS = 'ATENDIMENTO ENCAMINHADO' where id_compromisso = " + compromisso.id_compromisso);
									
									cancelar();
								}
							});
		alertbox.show();
	}
	
	/**
	 * Updates the COMPROMISSO row when one exists for compromisso.id_codigo, and otherwise inserts
	 * a new row under a freshly computed code.
	 */
	private void salvar() {
		StringBuilder builder = new StringBuilder();

		Cursor cursor = BeeUtils.getCursor("select * from COMPROMISSO where id_codigo = " + compromisso.id_codigo, BeeDB.getDB3());

		// aspas simples duplicadas para o literal SQL
		String obs = txtObs.getText().toString().replace("'", "''");
		String status = String.valueOf(flStatus).replace("'", "''");

		if(BeeUtils.getCursorValido(cursor) && cursor.getCount() > 0){
			builder.append(" update compromisso set ");
			builder.append(" ID_ORDEMSERVICO = " + compromisso.id_documento);
			builder.append(",ID_COMPROMISSO = " + compromisso.id_compromisso);
			// A 0 is concatenated in front of the id, so an idStatus of 12 is written as 012,
			// which SQL reads as the number 12.
			builder.append(",ID_STATUS = 0" + idStatus);
			builder.append(",DS_OBS = '" + obs + "'");
			builder.append(",FL_STATUS = '" + status + "' ");

			builder.append(" where id_codigo = " + compromisso.id_codigo);
		}else{
			// The new code is the highest existing code plus one, or 1 when the table is empty.
			cursor = BeeUtils.getCursor("select ifnull(max(id_codigo), 0) + 1 as ID_CODIGO from compromisso", BeeDB.getDB3());
			
			// Fallback used only if the query returns no row; with a highest code of 41 the query
			// gives 42, which replaces this value.
			compromisso.id_codigo = 1;

			if(cursor.getCount() > 0)
				compromisso.id_codigo = BeeUtils.getCursorInt(cursor, "ID_CODIGO"); //próximo código.

			builder.append(" insert into compromisso (");
			builder.append(" ID_CODIGO ");
			builder.append(",ID_ORDEMSERVICO");
			builder.append(",ID_COMPROMISSO");
			builder.append(",ID_STATUS");
			builder.append(",DS_OBS");
			builder.append(",FL_STATUS");
			builder.append(" ) values ( ");
			builder.append(compromisso.id_codigo);
			builder.append("," + compromisso.id_documento);
			builder.append("," + compromisso.id_compromisso);
			builder.append(",0" + idStatus);
			builder.append(",'" + obs + "'");
			builder.append(",'" + status + "' ");
			builder.append(");");
		}

		// intStatus stays -1 until a status is picked in ShowStatus, so the user database text
		// changes only after a pick, and it is written before the main statement runs.
		if(intStatus > -1) 
			BeeUtils.execSQL(BeeDB.getDB3_user(), "update COMPROMISSOS set DS_STATUS = '" + String.valueOf(compromisso.dsStatus[intStatus]).replace("'", "''") +"' where id_compromisso = " + compromisso.id_compromisso);
		
		BeeUtils.closeCursor(cursor);

		// Leaves the screen only when execSQL reports success, so a failed write keeps the form
		// open.
		if(BeeUtils.execSQL(BeeDB.getDB3(), builder))
			cancelar();
		
	}

	private void cancelar() {
		fragmentoVoltar();
	}

	/**
	 * Fills the notes, the status caption and idStatus from the stored record; compromissoCursor
	 * and the views must already be set.
	 */
	public void setaValores(){
		txtObs.setText(BeeUtils.getCursorStr(compromissoCursor, "DS_OBS"));
		btnStatus.setText(compromisso.ds_status);

		idStatus = BeeUtils.getCursorInt(compromissoCursor, "ID_STATUS");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Points the shared BeeUtils object at this activity each time the fragment starts.
		BeeUtils.getObj().setCnt(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_compromisso_cadsemos, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cnt = getActivity();

		// Every later step depends on this argument, and setaValores and ShowStatus read the
		// cursor and status list loaded next.
		compromisso = (Compromissos) BeeUtils.getExtrasObj(getArguments(), "COMPROMISSO");

		compromissoCursor = compromisso.getCursor();

		compromisso.getStatus();

		setActionBarTitle("Atendimento do Compromisso: " + compromisso.id_compromisso,
						"", 0, MainActivity.TIPO_MENU.MENU_LATERAL);

		lblCliente = (TextView)findViewById(R.id.lblCliente);
		lblCliente.setText("Cliente: " + compromisso.nm_pessoa);

		lblEndereco = (TextView)findViewById(R.id.lblEndereco);
		lblEndereco.setText("Endereço: " + compromisso.ds_endereco);

		lblSolicitante = (TextView)findViewById(R.id.lblSolicitante);
		lblSolicitante.setText("Contato: " + compromisso.ds_contato);

		lblSetor = (TextView)findViewById(R.id.lblSetor);
		lblSetor.setText("Setor: " + compromisso.ds_setor);

		txtAssunto = (EditText)findViewById(R.id.txtAssunto);
		// assunto somente leitura: consome todas as teclas
		txtAssunto.setOnKeyListener(new View.OnKeyListener() {

									@Override
									public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
										return true;
									}
								});

		txtAssunto.setText(compromisso.ds_assunto);

		txtObs = (EditText)findViewById(R.id.txtObs);

		btnSalvar = (Button)findViewById(R.id.btnGravar);
		// These ids replace the layout ids and must match the numbers tested in handler.
		btnSalvar.setId(5);
		btnSalvar.setOnClickListener(handler);

		btnCancelar = (Button)findViewById(R.id.btnFechar);
		btnCancelar.setId(7);
		btnCancelar.setOnClickListener(handler);

		btnExcluir = (Button)findViewById(R.id.btnExcluir);
		btnExcluir.setId(6);
		btnExcluir.setOnClickListener(handler);

		btnStatus = (Button)findViewById(R.id.btnStatus);
		btnStatus.setId(9);
		btnStatus.setOnClickListener(handler);

		// Starts from the stored flag, so saving without picking a status keeps it.
		flStatus = BeeUtils.getCursorStr(compromissoCursor, "FL_STATUS");
			setaValores();
	}

	/**
	 * On the back key, puts the current compromisso in a result intent and goes back; it returns
	 * true for every key code, so all keys count as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent returnIntent = new Intent();

			returnIntent.putExtra("COMPROMISSO", compromisso);
			setResult(Activity.RESULT_OK, returnIntent);

			cancelar();
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultContext) {
	}
}
