/*
 * Shows and edits one service-order appointment. onActivityCreated reads the Compromissos object
 * from the arguments and fills labels from its OS cursor. It then builds a numerator table and a
 * parts table with barcode fields, and setaValores loads the stored appointment row into the
 * inputs. Click, radio and focus listeners update flStatus, opcRd1, opcRd3 and the Numeradores
 * objects, while signature, attachment and barcode-reader results arrive through onActivityResult
 * and wait in byteTec, byteCli and seriaisMap. salvar validates by flStatus, writes everything to
 * the DB3 database and the status text to the user database, then returns to the previous
 * fragment; excluir deletes the local rows instead.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.classes.Compromissos;
import bee.mobile.classes.Numeradores;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.outros.assinatura;
import bee.mobile.form.x.util;
import bee.mobile.utils.BeeComponentes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.BeeTables;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.BeeValidar;
import bee.mobile.utils.beeMask;
import bee.mobile.utils.comunicacao.LeitorCamera;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Views are found in onActivityCreated, and the shared click listener tells them apart by the
 * numeric ids given with setId, so each id used there must stay distinct per action (8 is shared
 * by both signature images and split by tag).
 */
public class CompromissoChamadoCad extends BeeFragment {

	private static final int DATE_DIALOG_ACEITE = 1;
	private static final int DATE_DIALOG_SERVICO = 0;

	/**
	 * Static, so it is shared across instances; it is set when the attachment image is tapped and
	 * read back in onActivityResult for request code 75 to store the file path.
	 */
	private static File imageAnexo;

	private Compromissos compromisso = null;

	private Button btnSalvar = null;
	private Button btnCancelar = null;
	private Button btnExcluir = null;
	private Button btnStatus = null;
	private Button btnData = null;
	private Button btnDataAceite = null;

	private LinearLayout llNumeradores = null;
	private LinearLayout llPecas = null;
	private LinearLayout pnlExterna = null;

	private RadioGroup radioGroupInfo01 = null;
	private RadioGroup radioGroupInfo03 = null;

	private CheckBox chk11 = null;
	private CheckBox chk12 = null;
	private CheckBox chk13 = null;
	private CheckBox chk14 = null;
	private CheckBox chk15 = null;
	private CheckBox chk16 = null;

	private RadioButton radi01 = null;
	private RadioButton radi02 = null;
	private RadioButton radi03 = null;
	private RadioButton radi04 = null;

	private RadioButton rad01 = null;
	private RadioButton rad02 = null;

	private EditText txtServicoExecutado = null;
	private EditText txtResponsavel = null;
	private EditText txtFone = null;
	private EditText txtObs = null;
	private EditText txtEmail = null;
	private EditText txtHoraIni = null;
	private EditText txtHoraFim = null;
	private EditText edtf = null;

	private TextView lblAnexo = null;
	private ImageView imgAnexo = null;
	private ImageView imgAssTec = null;
	private ImageView imgAssCli = null;

	/**
	 * Last choice in the first radio group as 1 to 4, and in the third group as 0 or 1; both are
	 * written as text into DS_INFORMACAO01 and DS_INFORMACAO03 on save.
	 */
	private int opcRd1 = 1;
	private int opcRd3 = 0;
	private int year ;
	private int month;
	private int day;
	/**
	 * Index into compromisso.dsStatus picked in the status dialog; -1 means nothing was picked in
	 * this session, so salvar leaves the COMPROMISSOS status text unchanged.
	 */
	private int intStatus = -1;

	private Context cnt;
	private Bitmap bmTecnico = null;
	private Bitmap bmCliente = null;
	/**
	 * Signature images returned by the signature screen; null means no new signature, and salvar
	 * then falls back to the blob already stored in compromissoCursor.
	 */
	private byte[] byteTec = null;
	private byte[] byteCli = null;

	private Cursor compromissoCursor = null;
	private Cursor compromissoOsCursor = null;

	/**
	 * Loaded from the stored row in setaValores and replaced by ShowStatus; flStatus "E" makes
	 * salvar apply the full closing checks, "I" auto-fills the start time.
	 */
	private int idStatus = 0;
	private String flStatus = "A";

	private TextView lblCliente = null;
	private TextView lblEndereco = null;
	private TextView lblSolicitante = null;
	private TextView lblContrato = null;
	private TextView lblNumSeria = null;
	private TextView lblModelo = null;
	private TextView lblConfigEquipamento = null;
	private TextView lblSetor = null;
	private TextView lblDefeitoRelatado = null;
	private TextView lblDataUltimoChamado = null;
	private TextView lblAtendente = null;
	private TextView lblServs = null;
	private TextView lblIps = null;
	private TextView lblObsEquipamento = null;

	/**
	 * Read from FL_INTERNOEXTERNO; the value "C" hides the external panel and two of the first
	 * group's options.
	 */
	private String flInternoExterno = "";

	/**
	 * Barcodes typed or scanned for order items, keyed by order id plus item id, waiting to be
	 * written into COMPROMISSO_SERIAL by salvar.
	 */
	private HashMap<Integer, Serial> seriaisMap;

	@Override
	public void onStart() {
		super.onStart();
		// Points the shared BeeUtils helper at this activity each time the fragment starts, before
		// any helper call that needs a context.
		BeeUtils.getObj().setCnt(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vRetorno = inflater.inflate(R.layout.activity_compromisso_cad, container, false);
		return vRetorno;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		cnt = getActivity();
		seriaisMap = new HashMap<>();
		// The appointment arrives as an extra in the fragment arguments; both of its cursors feed
		// the labels here and the inputs in setaValores.
		compromisso = (Compromissos) BeeUtils.getExtrasObj(getArguments(),"COMPROMISSO");
		compromissoCursor = compromisso.getCursor();
		compromissoOsCursor = compromisso.getCursorOS();

		flInternoExterno    = BeeUtils.getCursorStr(compromissoOsCursor, "FL_INTERNOEXTERNO");
		compromisso.getStatus();

		String sTitulo = "";
		sTitulo = "OS: " + compromisso.id_documento + " - Comp.: " + compromisso.id_compromisso;
		setActionBarTitle("Compromisso", sTitulo, 0, MainActivity.TIPO_MENU.MENU_BACK);

		pnlExterna = (LinearLayout) findViewById(R.id.LayoutExterna);

		lblCliente = (TextView) findViewById(R.id.lblCliente);
		lblCliente.setText("Cliente: " + BeeUtils.getCursorStr(compromissoOsCursor, "ID_PESSOA") + " - " + BeeUtils.getCursorStr(compromissoOsCursor, "NM_PESSOA"));

		lblEndereco = (TextView) findViewById(R.id.lblEndereco);
		lblEndereco.setText("Endereço: " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_ENDERECO") + " - Nº " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_ENDERECO_NUMERO") + " " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_BAIRRO") + " " + BeeUtils.getCursorStr(compromissoOsCursor, "NM_CIDADE") + " - " + BeeUtils.getCursorStr(compromissoOsCursor, "UF_ESTADO"));

		lblSolicitante = (TextView) findViewById(R.id.lblSolicitante);
		lblSolicitante.setText("Solicitante: " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_SOLICITANTE"));

		lblContrato = (TextView) findViewById(R.id.lblContrato);
		lblContrato.setText("Contrato: " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_TIPOCONTRATO"));

		lblNumSeria = (TextView) findViewById(R.id.lblNumSeria);
		lblNumSeria.setText("Nº de Série: " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_NUMEROSERIAL"));

		lblModelo = (TextView) findViewById(R.id.lblModelo);
		lblModelo.setText("Modelo: " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_SUBNIVEL"));

		lblConfigEquipamento = (TextView) findViewById(R.id.lblConfigEquipamento);
		lblConfigEquipamento.setText("Equipamento: " + BeeUtils.getCursorStr(compromissoOsCursor, "ID_PESSOABEM") + " - " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_EQUIPAMENTO"));

		lblSetor = (TextView) findViewById(R.id.lblSetor);
		lblSetor.setText("Setor: " + compromisso.ds_setor);

		lblDefeitoRelatado = (TextView) findViewById(R.id.lblDefeitoRelatado);
		lblDefeitoRelatado.setText("Defeito: " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_DEFEITO"));

		lblDataUltimoChamado = (TextView) findViewById(R.id.lblDataUltimoChamado);
		lblDataUltimoChamado.setText("Último chamado: " + BeeUtils.getCursorStr(compromissoOsCursor, "DT_ABERTURAANTERIOR"));

		lblAtendente = (TextView) findViewById(R.id.lblAtendente);
		lblAtendente.setText("Atendente: " + BeeUtils.getCursorStr(compromissoOsCursor, "NM_LOGIN"));

		lblServs = (TextView) findViewById(R.id.lblServs);
		lblServs.setText(BeeUtils.getCursorStr(compromissoOsCursor, "EXECUTADOS_ANTERIORMENTE"));

		lblIps = (TextView) findViewById(R.id.lblIps);
		lblIps.setText("IP: " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_IP") + " - SubRed: " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_SUBREDE") + " - Gateway: " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_GATEWAY") + " - Host: " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_HOST"));

		lblObsEquipamento = (TextView) findViewById(R.id.lblObsEquipamento);
		lblObsEquipamento.setText("OBS.Equipamento: " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_OBS_BEM"));


		chk11 = (CheckBox) findViewById(R.id.chk11);
		chk12 = (CheckBox) findViewById(R.id.chk12);
		chk13 = (CheckBox) findViewById(R.id.chk13);
		chk14 = (CheckBox) findViewById(R.id.chk14);
		chk15 = (CheckBox) findViewById(R.id.chk15);
		chk16 = (CheckBox) findViewById(R.id.chk16);

		radioGroupInfo01 = (RadioGroup) findViewById(R.id.radioGroupInfo01);
		// Both radio groups share one listener, which checks the group id to decide whether opcRd1
		// or opcRd3 changes.
		radioGroupInfo01.setOnCheckedChangeListener(handleRadio);
		
		radi01 = (RadioButton) findViewById(R.id.radInf01);
		radi02 = (RadioButton) findViewById(R.id.radInf02);
		radi03 = (RadioButton) findViewById(R.id.radInf03);
		radi04 = (RadioButton) findViewById(R.id.radInf04);
		
		radioGroupInfo03 = (RadioGroup) findViewById(R.id.radioGroupInfo03);
		radioGroupInfo03.setOnCheckedChangeListener(handleRadio);
		
		rad01 = (RadioButton) findViewById(R.id.radInf21);
		rad02 = (RadioButton) findViewById(R.id.radInf22);
		
		txtServicoExecutado = (EditText) findViewById(R.id.txtServicoExecutado);
		txtResponsavel = (EditText) findViewById(R.id.txtResponsavel);
		txtFone = (EditText) findViewById(R.id.txtFone);
		txtFone.setTag("FONE");
		// The mask shapes typed digits into the (##)####-##### phone pattern as the user types.
		txtFone.addTextChangedListener(beeMask.insert("(##)####-#####", txtFone));
		
		txtObs = (EditText) findViewById(R.id.txtObs);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		
		btnData = (Button) findViewById(R.id.btnData);
		// These ids replace the layout ids and are the values the click handler switches on: 13
		// and 14 open date pickers, 12 attaches an image, 8 signs, 5 saves, 7 cancels, 6 deletes,
		// 9 picks status.
		btnData.setId(13);
		btnData.setOnClickListener(handler);
		
		btnDataAceite = (Button) findViewById(R.id.btnDataAceite);
		btnDataAceite.setId(14);
		btnDataAceite.setOnClickListener(handler);
		
		txtHoraFim = (EditText) findViewById(R.id.txtHoraFim);
		txtHoraFim.addTextChangedListener(beeMask.insert("##:##:##", txtHoraFim));
		
		txtHoraIni = (EditText) findViewById(R.id.txtHoraIni);
		txtHoraIni.addTextChangedListener(beeMask.insert("##:##:##", txtHoraIni));
		
		lblAnexo = (TextView) findViewById(R.id.lblAnexo);
		imgAnexo = (ImageView) findViewById(R.id.btnAnexo);
		imgAnexo.setId(12);
		imgAnexo.setTag("ANEXO");
		imgAnexo.setOnClickListener(handler);
		
		imgAssCli = (ImageView) findViewById(R.id.imageViewAssCliente);
		imgAssCli.setId(8);
		imgAssCli.setTag("CLIENTE");
		imgAssCli.setOnClickListener(handler);
		
		imgAssTec = (ImageView) findViewById(R.id.imageViewAssTecnico);
		// Both signature images share id 8; the tag TECNICO or CLIENTE is passed as the signature
		// screen title and comes back as the tipo extra.
		imgAssTec.setId(8);
		imgAssTec.setTag("TECNICO");
		imgAssTec.setOnClickListener(handler);
		
		llNumeradores = (LinearLayout) findViewById(R.id.LayoutNumeradorColunas);
		llPecas = (LinearLayout) findViewById(R.id.LayoutPecasColunas);
		
		btnSalvar = (Button) findViewById(R.id.btnGravar);
		btnSalvar.setId(5);
		btnSalvar.setOnClickListener(handler);
		
		btnCancelar = (Button) findViewById(R.id.btnFechar);
		btnCancelar.setId(7);
		btnCancelar.setOnClickListener(handler);
		
		btnExcluir = (Button) findViewById(R.id.btnExcluir);
		btnExcluir.setId(6);
		btnExcluir.setOnClickListener(handler);
		
		btnStatus = (Button) findViewById(R.id.btnStatus);
		btnStatus.setId(9);
		btnStatus.setOnClickListener(handler);
		
		// For "C" the external panel is hidden, and with it the return checkboxes and service
		// text, which salvar then does not require.
		if(flInternoExterno.equals("C")) {
			pnlExterna.setVisibility(View.GONE);
			
			radi02.setVisibility(View.GONE);
			radi04.setVisibility(View.GONE);
		}

		

		/////////////////////////////////////////////////////////////////////////////////////////
		// Número de Numeradores
		/////////////////////////////////////////////////////////////////////////////////////////
		BeeTables tNumeradores = new BeeTables(getActivity());

		// Atribui colunas
		tNumeradores.addColuna(BeeComponentes.Label("Numerador", "L", 1),10);
		tNumeradores.addColuna(BeeComponentes.Label("Anterior", "C", 1),0);
		tNumeradores.addColuna(BeeComponentes.Label("Atual", "R", 1),10);
		tNumeradores.addColTabela();
		tNumeradores.addCorFundo(getResources().getColor(R.color.corFundoConteudo));
		int _index=0;
		// One row per numerator: its label, the previous reading and an editable current reading.
		for (Numeradores n : compromisso.numeradores) {
		
			// A reading of zero or below shows as an empty box rather than "0", so an unread
			// numerator stays blank.
			EditText edtAtual = BeeComponentes.edit(n.NR_NUMERADOR > 0 ? String.valueOf(n.NR_NUMERADOR) : ""
					                                , "", _index, "R", "N", handleEdit);
			// The Numeradores object is kept on the field so handleEdit can write the typed value
			// straight back into it when focus leaves.
			edtAtual.setTag(n);
		
			tNumeradores.addColuna(BeeComponentes.Texto(n.ID_ORDEMSERVICONUMERADOR + " - " + n.DS_NUMERADORES, "L"), 10,0,5,0,0,5);
			tNumeradores.addColuna(BeeComponentes.Texto(String.valueOf(n.NR_ANTERIOR), "C"),0);
			tNumeradores.addColuna(edtAtual,10);

			tNumeradores.addColTabela();
			
			_index++;
		}
		llNumeradores.addView(tNumeradores.getTable()); // add numeradores

		
		/////////////////////////////////////////////////////////////////////////////////////////
		// Itens utilizados
		/////////////////////////////////////////////////////////////////////////////////////////
		if (compromissoOsCursor.getCount() > 0) {
			BeeTables t = new BeeTables(getActivity());
	
			// Atribui colunas
			t.addColuna(BeeComponentes.Label("Peça", "L", 1),75);
			t.addColuna(BeeComponentes.Label("Qtde.", "C", 1),15);
			t.addColuna(BeeComponentes.Label("Serial", "C", 1),50);
			t.addColuna(BeeComponentes.Label("Leitor", "R", 1),1);
			
			t.addColTabela();
			t.addCorFundo(getResources().getColor(R.color.corFundoConteudo));
	
			boolean temRegistro=false;
			String codigobarras="";

			// Walks the OS cursor from its current row to the end; each row with an order item
			// adds one parts row to the table.
			while (compromissoOsCursor.isAfterLast() == false) {
	
				int OSITEM = BeeUtils.getCursorInt(compromissoOsCursor, "ID_ORDEMSERVICOITEM");
				// Rows whose ID_ORDEMSERVICOITEM is zero or missing carry no part and are skipped.
				if (OSITEM>0) {			
					
					int OS    = compromisso.id_documento;
					// A barcode already saved locally in COMPROMISSO_SERIAL wins over the one
					// delivered with the order cursor.
					Cursor c  = BeeUtils.getCursor("select * from COMPROMISSO_SERIAL where id_ordemservico = " + OS + " and id_ordemservicoitem = "+OSITEM, BeeDB.getDB3());    	  		   					
					if (BeeUtils.getCursorValido(c) && c.getCount()>0)
						codigobarras = BeeUtils.getCursorStr(c, "ID_CODIGOBARRAS");
					else
						codigobarras = BeeUtils.getCursorStr(compromissoOsCursor, "ID_CODIGOBARRAS");
					
					// Só permite editar/ler quando ainda não há código de barras
					boolean readonly = BeeUtils.verificaVazio(codigobarras);
					EditText edCodBarras = BeeComponentes.edit("", "", OSITEM, "C", "A", null);
						     edCodBarras.setText(codigobarras);
						     edCodBarras.setTag(new EditTextTag(OS,OSITEM));
						     edCodBarras.setEnabled(readonly);
						     edCodBarras.addTextChangedListener(new TextWatcherBarra(edCodBarras));
					// The reader is started with request code 1 and the order and item ids; its
					// result comes back with tipo QRCODE and is routed in onActivityResult.
					ImageButton ibLeitor = BeeComponentes.imageButton("Leitor", "", 0, "R", R.drawable.icone_camera, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bd = new Bundle();
							bd.putInt("ID_ORDEMSERVICO", OS);
							bd.putInt("ID_ORDEMSERVICOITEM", OSITEM);
							startActivityForResult(new Intent(getActivity(), LeitorCamera.class).putExtras(bd), 1);
						}
					},0,0,0,0);		     
						     ibLeitor.setEnabled(readonly);
					
					
					t.addColuna(BeeComponentes.Texto(BeeUtils.getCursorStr(compromissoOsCursor, "ID_ITEM") + " - " + BeeUtils.getCursorStr(compromissoOsCursor, "DS_ITEM"), "L", 2,0,0,3), 75,0,5,0,0,5);
					t.addColuna(BeeComponentes.Texto(BeeUtils.getCursorStr(compromissoOsCursor, "QT_QUANTIDADE")
													        , "C"), 15);
					
					t.addColuna(edCodBarras,50);
					t.addColuna(ibLeitor,1);
					t.addColTabela();
					
					temRegistro=true;
					
				}
				compromissoOsCursor.moveToNext();
			}
			// setaValores reads the contact from this cursor, so it goes back to its row.
			compromissoOsCursor.moveToFirst();
			// When no row had an item, a single placeholder row keeps the four-column table from
			// showing empty.
			if (temRegistro==false) {
				t.addColuna(BeeComponentes.Texto("Sem peças informadas.", "C"), 75);
				t.addColuna(BeeComponentes.Label("", "C", 1),15);
				t.addColuna(BeeComponentes.Label("", "C", 1),50);
				t.addColuna(BeeComponentes.Label("", "R", 1),1);
				t.addColTabela();
			}
	
			llPecas.addView(t.getTable()); 
			
		}
		
		setaValores();

	}

	// Handler
	private View.OnClickListener handler = new View.OnClickListener() {
		// Each click opens a loading indicator and closes it at the end of the same call, so
		// dialogs shown from here outlive it.
		public void onClick(View v) {
			
			BeeLoading vProgresso = new BeeLoading(cnt);
			vProgresso.handleMsg.start();


			if (v.getId() == 5) { // Salvar
				Button b = ((Button) v);
				// Moving focus from the last edited numerator to the save button fires
				// handleEdit's focus-lost branch, which stores that numerator before salvar reads
				// the list; without it a value still being typed would be missed.
				if (b != null && edtf != null){
					b.setFocusableInTouchMode(true);
					b.requestFocus();
					edtf.clearFocus();
					edtf.setFocusableInTouchMode(true);
				}	
				
				salvar();
			}

			if (v.getId() == 7) { // Cancelar
				cancelar();
			}

			// The camera preview is shown and the target file taken now; the capture result later
			// arrives with request code 75.
			if (v.getId() == 12) { // ANEXAR IMAGEM COMPROMISSO

				BeePermissao.showCameraPreview(getActivity(), getView());
				imageAnexo = BeePermissao.getImageAnexo();

			}

			if (v.getId() == 8) { // Assinatura
				String sTituloF = (String) v.getTag();
				assinatura(sTituloF);
			}

			if (v.getId() == 9) { // Status
				ShowStatus();
			}

			if (v.getId() == 6) { // Excluir
				excluir();
			}

			if (v.getId() == 13) {// Data atendimento
				
				String sData = btnData.getText().toString();
				// An empty button text opens the picker on today's date, otherwise on the date
				// already shown in dd/MM/yyyy form.
				Date data = !BeeUtils.verificaVazio(sData) ? BeeUtils.StrToDateBR(sData) : BeeUtils.getDataAtual();
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(data);
				
				year  = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day   = calendar.get(Calendar.DAY_OF_MONTH);
				mostraData(btnData, data);
				
			}

			if (v.getId() == 14) {// Data aceite
				
				String sData = btnDataAceite.getText().toString();
				Date data = !BeeUtils.verificaVazio(sData) ? BeeUtils.StrToDateBR(sData) : BeeUtils.getDataAtual();
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(data);
				
				year  = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day   = calendar.get(Calendar.DAY_OF_MONTH);
				mostraData(btnDataAceite, data);
				
			}
			
			vProgresso.cancel();
			
		}
	};

	// Handler Radio
	private RadioGroup.OnCheckedChangeListener handleRadio = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int i) {

			// A cleared first group keeps the previous opcRd1, since no branch matches.
			if (radioGroup.getId() == R.id.radioGroupInfo01) {
				
				if (i == R.id.radInf01)
					opcRd1 = 1;
				else if (i == R.id.radInf02)
					opcRd1 = 2;
				else if (i == R.id.radInf03)
					opcRd1 = 3;
				else if (i == R.id.radInf04)
					opcRd1 = 4;
				
			}

			if (radioGroup.getId() == R.id.radioGroupInfo03) {
				
				// Anything other than the first option, including a cleared group, counts as 1.
				if (i == R.id.radInf21) 
					opcRd3 = 0;
				else if (i == R.id.radInf22) {
					opcRd3 = 1;
				} else 
					opcRd3 = 1;
					
			}
			
		}
	};

	// Handler edit
	View.OnFocusChangeListener handleEdit = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			EditText ez = (EditText) v;
			String s    = ((EditText) v).getText().toString();
					
			// edtf remembers the last numerator field that gained or lost focus, so the save
			// button can force it to lose focus.
			edtf = ez;

			// On focus loss a non-empty value becomes the numerator reading and is saved at once;
			// an empty one leaves the stored reading as it was.
			if (!hasFocus) {

				Numeradores numerador =  (Numeradores) ez.getTag();
				
				if (!s.equals("")) {
					
					numerador.NR_NUMERADOR = Integer.valueOf(s);
					compromisso.salvaNumerador(numerador);
					
				} else
					ez.setText("");

			}
		}
	};

	/**
	 * Does nothing when the appointment has no status list; a pick sets idStatus, intStatus and
	 * the button text, and derives flStatus from the description.
	 */
	public void ShowStatus() {

		if (compromisso.dsStatus != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Status ...");
			builder.setItems(compromisso.dsStatus, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					idStatus  = compromisso.idStatus[which];
					intStatus = which;
					btnStatus.setText(idStatus + " - " + compromisso.dsStatus[which]);

					// For example a description containing "ATENDIMENTO FINALIZADO" gives "E", one
					// containing "ATENDIMENTO INICIAL" gives "I", and any other gives "A".
					if (String.valueOf(compromisso.dsStatus[which]).contains("ATENDIDO") || String.valueOf(compromisso.dsStatus[which]).contains("ATENDIMENTO FINALIZADO"))
						flStatus = "E";
					else {

						if (String.valueOf(compromisso.dsStatus[which]).contains("ATENDIMENTO INICIAL"))
							flStatus = "I";
						else
							flStatus = "A";

					}

				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
			
		}

	}

	/**
	 * After confirmation, removes the appointment, its serials, numerators and attachments for
	 * this order from DB3, sets the status text in the user database back to ATENDIMENTO
	 * ENCAMINHADO and leaves the screen.
	 */
	private void excluir() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Excluir compromisso ?");

		builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				BeeUtils.execSQL(BeeDB.getDB3(), "delete from COMPROMISSO where id_ordemservico = " + compromisso.id_documento);
				BeeUtils.execSQL(BeeDB.getDB3(), "delete from COMPROMISSO_SERIAL where id_ordemservico = " + compromisso.id_documento);
				BeeUtils.execSQL(BeeDB.getDB3(), "delete from NUMERADORES where id_ordemservico = " + compromisso.id_documento);
				BeeUtils.execSQL(BeeDB.getDB3(), "delete from COMPROMISSOANEXO where id_compromisso = " + compromisso.id_compromisso);
				BeeUtils.execSQL(BeeDB.getDB3_user(), "update COMPROMISSOS set DS_STATUS = 'ATENDIMENTO ENCAMINHADO' where id_compromisso = " + compromisso.id_compromisso);
				
				cancelar();

			}
		});

		builder.show();

	}

	// Duplica aspas simples para uso seguro dentro de literais SQL
	private static String textoSql(String valor) {
		// Doubles each single quote, so it's becomes it''s and the text stays inside the
		// surrounding SQL quotes.
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Validates, then either inserts or updates the COMPROMISSO row for compromisso.id_codigo;
	 * only when that statement succeeds does it store signatures, numerators, serials and the
	 * status text and leave the screen, otherwise it stays. Validation failures are collected in
	 * erros and shown together in one message.
	 */
	private void salvar() {
		
		StringBuilder Sql = new StringBuilder();

		boolean ret = false;
		String erros = "";
		
		String hi = txtHoraIni.getText().toString();
		String hf = txtHoraFim.getText().toString();
		
		// Se marcado como inicial e Hora não foi informada
		if (flStatus.equals("I")) {
			// A start status with no start time takes the current time, and the field is updated
			// so the saved and shown values agree.
			if (hi.equals("")) {
				hi = BeeUtils.GetHoraFormatada(new Date());
				txtHoraIni.setText(hi);
			}
		}	

		if (flStatus.equals("E")) {
			// A closing status with no end time likewise takes the current time.
			if (hf.equals("")) {
				hf = BeeUtils.GetHoraFormatada(new Date());
				txtHoraFim.setText(hf);
			}	
		}

		// CheckBox marcados
		String Chks = "";

		// Checked boxes become a comma list with a trailing comma, for example boxes 1 and 3 give
		// "1,3,"; setaValores relies on this form.
		if (chk11.isChecked()) Chks += "1,";
		if (chk12.isChecked()) Chks += "2,";
		if (chk13.isChecked()) Chks += "3,";
		if (chk14.isChecked()) Chks += "4,";
		if (chk15.isChecked()) Chks += "5,";
		if (chk16.isChecked()) Chks += "6,";

		// Compromisso ainda não sendo encerrado
		if (!flStatus.equals("E")) {

			// Before closing, only numerators that were filled in are checked: a reading of 150
			// against a previous 200 blocks the save, while an empty reading of 0 passes.
			ret = true;
				
			// Verifica numeradores preenchidos
			for (Numeradores n : compromisso.getNumeradores()) {
					
				if (n.NR_NUMERADOR > 0 && n.NR_ANTERIOR > n.NR_NUMERADOR)  {
					ret = false;
					erros += "- Informe os numeradores corretamente! Deve ser maior que o numerador anterior.\n";
					break;
				}	
			}
				
		}	else {

			// Closing requires both times present and valid; the later checks run only when the
			// times pass.
			ret = true;

			// Obrigatório a Hora Inicial/Final
			if (!BeeValidar.validateNotNull(txtHoraIni, "Hora inicial deve ser informada")) {
			
				erros += "- Hora inicial deve ser informada.\n";
				ret = false;
			}
	
			if (!BeeValidar.validateHora(txtHoraIni, "Hora Inicial está inválida!")) {
				erros += "- Hora Inicial está inválida.\n";
				ret = false;
			}	
			
			if (!BeeValidar.validateNotNull(txtHoraFim, "Hora Final deve ser informada")) {
			
				erros += "- Hora Final deve ser informada.\n";
				ret = false;
			}
	
			if (!BeeValidar.validateHora(txtHoraFim, "Hora Final está inválida!")) {
				erros += "- Hora Final está inválida.\n";
				ret = false;
			}	
			
			// Verifica numeradores preenchidos
			if (ret) {
				
				// Here every numerator must be filled, and the loop stops at the first failure so
				// each message appears once.
				for (Numeradores n : compromisso.getNumeradores()) {
				
					if (n.NR_NUMERADOR == 0) {
						ret = false;
						erros += "- Informe os numeradores corretamente! Numerador não informado.\n";
						break;
					}	
					
					if (n.NR_ANTERIOR > n.NR_NUMERADOR)  {
						ret = false;
						erros += "- Informe os numeradores corretamente! Deve ser maior que o numerador anterior.\n";
						break;
					}	
					
			    }	
					
				if (opcRd1 == 0) {
					ret = false;
					erros += "- Informe a Verificação de Conserto!\n";
				}
					
				// These two checks apply only while the external panel is visible, so they are
				// skipped when FL_INTERNOEXTERNO is "C".
				if (pnlExterna.getVisibility() == LinearLayout.VISIBLE && Chks.equals("")) {
					ret = false;
					erros += "- Informe a Verificação de retorno!\n";
				}
					
				if (pnlExterna.getVisibility() == LinearLayout.VISIBLE && txtServicoExecutado.getText().toString().equals("")) {
					ret = false;
					erros += "- Informe o serviço executado!\n";
				}
				
				// A signature is accepted either from this session or from the blob already stored
				// on the row.
				if (byteTec == null) {
					if (BeeUtils.getCursorBlob(compromissoCursor, "IM_ASSTECNICO") == null) {
						ret = false;
						erros += "- Técnico deve assinar Compromisso!\n";
					}
				}
					
				if (byteCli == null) {
					if (BeeUtils.getCursorBlob(compromissoCursor, "IM_ASSCLIENTE") == null) {
						ret = false;
						erros += "- Cliente deve assinar Compromisso!\n";
					}
				}
					
				// Closing needs at least one row in COMPROMISSOANEXO for this appointment.
				Cursor ImgAnx = BeeUtils.getCursor("select count(id_compromisso) as id_seq from COMPROMISSOANEXO where id_compromisso = " + compromisso.id_compromisso,BeeDB.getDB3());
				if (ImgAnx != null && ImgAnx.getCount() > 0)
					if (BeeUtils.getCursorInt(ImgAnx, "id_seq") < 1) {
						ret = false;
						erros += "- No mínimo deve existir um anexo no Compromisso!\n";
					}
				BeeUtils.closeCursor(ImgAnx);
			
			}	

		} 
		
		if (ret) {
						
			boolean criar = true;
			// An existing row with this id_codigo is updated; otherwise a new one is inserted
			// under a freshly computed id.
			Cursor c = BeeUtils.getCursor("select * from COMPROMISSO where id_codigo = " + compromisso.id_codigo, BeeDB.getDB3());
			
			if (BeeUtils.getCursorValido(c) && c.getCount() > 0) {
				criar = false;
				Sql.append(" update compromisso set ");
				Sql.append(" ID_ORDEMSERVICO = " + compromisso.id_documento);
				Sql.append(",ID_COMPROMISSO = " + compromisso.id_compromisso);
				// The leading 0 is text concatenation, so idStatus 7 is written as the numeric
				// literal 07, and 0 still gives a valid 00.
				Sql.append(",ID_STATUS = 0" + idStatus);
				Sql.append(",DT_DATA = '" + BeeUtils.getDataDB(btnData.getText().toString()) + "'");
				Sql.append(",DT_ACEITE = '" + BeeUtils.getDataDB(btnDataAceite.getText().toString()) + "'");
				
				// Empty times are left out of the update, so a stored time is not wiped by a blank
				// field.
				if (!hi.equals(""))
					Sql.append(",DS_HORAINI = '" + hi + "'");
					
				if (!hf.equals(""))
					Sql.append(",DS_HORAFIM = '" + hf + "'");
					
				Sql.append(",DS_TEMPOSERV = ''");
				Sql.append(",DS_EMAIL = '" + textoSql(txtEmail.getText().toString()) + "'");
				Sql.append(",DS_INFORMACAO01 = '" + opcRd1 + "'");
				Sql.append(",DS_INFORMACAO02 = '" + Chks + "'");
				Sql.append(",DS_INFORMACAO03 = '" + opcRd3 + "'");
				Sql.append(",DS_SERVICOEXEC = '" + textoSql(txtServicoExecutado.getText().toString()) + "'");
				Sql.append(",DS_FONE = '" + textoSql(txtFone.getText().toString()) + "'");
				Sql.append(",DS_OBS = '" + textoSql(txtObs.getText().toString()) + "'");
				Sql.append(",DS_RESPONSAVEL = '" + textoSql(txtResponsavel.getText().toString()) + "'");
				Sql.append(",FL_STATUS = '" + flStatus + "' ");
				Sql.append(" where id_codigo = " + compromisso.id_codigo);

			} else {

				// New id is the highest existing id + 1, or 1 when the table is empty.
				Cursor nc = BeeUtils.getCursor("select ifnull(max(id_codigo), 0) + 1 as ID_CODIGO from compromisso", BeeDB.getDB3());
				
				// Starting value for when the query returns no row.
				compromisso.id_codigo = 1;
				if (nc.getCount() > 0)
					compromisso.id_codigo = BeeUtils.getCursorInt(nc,"ID_CODIGO");
				BeeUtils.closeCursor(nc);
				Sql.append(" insert into compromisso (");
				Sql.append(" ID_CODIGO ");
				Sql.append(",ID_ORDEMSERVICO");
				Sql.append(",ID_COMPROMISSO");
				Sql.append(",ID_STATUS");
				Sql.append(",DT_DATA");
				Sql.append(",DT_ACEITE");
				// The start time is always given on insert, falling back to the current time,
				// while the end time column and value are added only together when hf is non-empty
				// so the lists stay aligned.
				Sql.append(",DS_HORAINI");
				
				if (!hf.equals(""))
					Sql.append(",DS_HORAFIM");
				
				Sql.append(",DS_TEMPOSERV");
				Sql.append(",DS_EMAIL");
				Sql.append(",DS_INFORMACAO01");
				Sql.append(",DS_INFORMACAO02");
				Sql.append(",DS_INFORMACAO03");
				Sql.append(",DS_SERVICOEXEC");
				Sql.append(",DS_FONE");
				Sql.append(",DS_OBS");
				Sql.append(",DS_RESPONSAVEL");
				Sql.append(",FL_STATUS");
				Sql.append(" ) values ( ");
				Sql.append(compromisso.id_codigo);
				Sql.append("," + compromisso.id_documento);
				Sql.append("," + compromisso.id_compromisso);
				Sql.append(",0" + idStatus);
				Sql.append(",'" + BeeUtils.getDataDB(btnData.getText().toString()) + "'");
				Sql.append(",'" + BeeUtils.getDataDB(btnDataAceite.getText().toString()) + "'");
				
				if (!hi.equals(""))
					Sql.append(",'" + hi + "'");
				else
					Sql.append(",'" + BeeUtils.GetHoraFormatada(new Date()) + "'");	
					
				if (!hf.equals(""))
					Sql.append(",'" + hf + "'");
					
				Sql.append(",''");
				Sql.append(",'" + textoSql(txtEmail.getText().toString()) + "'");
				Sql.append(",'" + opcRd1 + "'");
				Sql.append(",'" + Chks + "'");
				Sql.append(",'" + opcRd3 + "'");
				Sql.append(",'" + textoSql(txtServicoExecutado.getText().toString()) + "'");
				Sql.append(",'" + textoSql(txtFone.getText().toString()) + "'");
				Sql.append(",'" + textoSql(txtObs.getText().toString()) + "'");
				Sql.append(",'" + textoSql(txtResponsavel.getText().toString()) + "'");
				Sql.append(",'" + flStatus + "' ");
				Sql.append(");");

			}

			// The lookup cursor is closed only after the statement has been built, since its row
			// count chose the branch.
			BeeUtils.closeCursor(c);

			// Grava o compromisso no DB3
			if (BeeUtils.execSQL(BeeDB.getDB3(), Sql)) {

				// Imagens
				ContentValues cv = new ContentValues();
				// Signatures go through ContentValues because they are byte arrays; the update
				// runs only when at least one is present.
				if (byteTec != null)
					cv.put("IM_ASSTECNICO", byteTec);
				if (byteCli != null)
					cv.put("IM_ASSCLIENTE", byteCli);
				if (cv.size() > 0)
					BeeDB.getDB3().update("compromisso", cv, "id_codigo = " + compromisso.id_codigo, null);	
				
				// Numeradores
				for (Numeradores n : compromisso.getNumeradores())
					compromisso.salvaNumerador(n);
					
				// Serial
				for (Map.Entry<Integer, Serial> entry : seriaisMap.entrySet()) {
					
					// Each pending barcode updates its item's COMPROMISSO_SERIAL row if one
					// exists, otherwise inserts it.
					Serial s = entry.getValue();
					Cursor scc = BeeUtils.getCursor("select * from COMPROMISSO_SERIAL where id_ordemservico = " + s.os 
					 	                    	  + " and id_ordemservicoitem = " + s.ositem, BeeDB.getDB3()); 
					StringBuilder sqlsr = new StringBuilder();
					if (BeeUtils.getCursorValido(scc) && scc.getCount()>0) {
						sqlsr.append(" update COMPROMISSO_SERIAL set ");
			    		sqlsr.append("id_codigobarras = '" + textoSql(s.codigobarras) + "'");
			    		sqlsr.append(" where id_ordemservico = " + s.os + " and id_ordemservicoitem = " + s.ositem);
					}
					else	 {
			    		sqlsr.append("insert into COMPROMISSO_SERIAL (");
			    		sqlsr.append("id_ordemservico");
			    		sqlsr.append(",id_ordemservicoitem");
			    		sqlsr.append(",id_codigobarras");
			    		sqlsr.append(" ) values ( ");
			    		sqlsr.append(s.os);
			    		sqlsr.append("," + s.ositem);
			    		sqlsr.append(",'" + textoSql(s.codigobarras) + "'");
			    		sqlsr.append(");");
					}
					BeeUtils.closeCursor(scc);
			    	BeeUtils.execSQL(BeeDB.getDB3(), sqlsr);
						
				}	
				
				// Status
				if (intStatus > -1)
					BeeUtils.execSQL(BeeDB.getDB3_user(), "update COMPROMISSOS set DS_STATUS = '" + compromisso.dsStatus[intStatus] + "' where id_compromisso = " + compromisso.id_compromisso);				
		
				// Depois de tudo salvo e gravado no DB3, volta para tela
				cancelar();	

			}
			
		} else {
			BeeMsg.showMessage(cnt, "Pendências encontradas:", erros);
		}
		
	}

	/**
	 * Leaves by going back to the previous fragment; used by cancel, after delete and after a
	 * successful save.
	 */
	private void cancelar() {
		fragmentoVoltar();
	}

	private void mostraData(final Button btn, Date data) {
		BeeUtils.showDialogData(getActivity(), data, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int ano, int mes, int dia) {
				year = ano;
				month = mes;
				day = dia;
				// DatePicker months start at 0, so mes is shown plus one, e.g. mes 0 appears as
				// 01, with day and month padded to two digits and the year to four.
				btn.setText(util.strZero(dia, 2) + "/" + util.strZero(mes + 1, 2) + "/" + util.strZero(ano, 4));
			}
		}).show();
	}

	/**
	 * Opens the signature screen with request code 1 and the tag as its title; the image returns
	 * through onActivityResult.
	 */
	private void assinatura(String sTituloF) {

		Bundle extras = new Bundle();
		extras.putString("TITULO", sTituloF);
		BeeUtils.navegacao(assinatura.class, extras, true, this, 1);

	}

	/**
	 * Fills inputs from the stored appointment row, falling back to the order's contact data where
	 * the row is blank, and resets idStatus and flStatus to the stored values.
	 */
	public void setaValores() {
		
		imgAssCli.setImageBitmap(BeeUtils.getBitmap(BeeUtils.getCursorBlob(compromissoCursor, "IM_ASSCLIENTE")));
		imgAssTec.setImageBitmap(BeeUtils.getBitmap(BeeUtils.getCursorBlob(compromissoCursor, "IM_ASSTECNICO")));

		// Empty stored dates default to today, and dots are turned into slashes for the button
		// text.
		String valor = BeeUtils.getDataDB(BeeUtils.getCursorStr(compromissoCursor, "DT_DATA"));
		if (BeeUtils.verificaVazio(valor))
			valor = BeeUtils.GetDataFormatada();
		
		btnData.setText(BeeUtils.replaceFormatoData(valor, ".", "/"));
		
		valor = BeeUtils.getDataDB(BeeUtils.getCursorStr(compromissoCursor, "DT_ACEITE"));
		if (BeeUtils.verificaVazio(valor))
			valor = BeeUtils.GetDataFormatada();
		
		btnDataAceite.setText(BeeUtils.replaceFormatoData(valor, ".", "/"));

		// Email prefers the appointment's own value, then the order's DS_EMAIL_CT, then its
		// DS_EMAIL.
		if (!BeeUtils.getCursorStr(compromissoCursor, "DS_EMAIL").equals(""))
			txtEmail.setText(BeeUtils.getCursorStr(compromissoCursor, "DS_EMAIL"));
		else if (!BeeUtils.getCursorStr(compromissoOsCursor, "DS_EMAIL_CT").equals(""))
			txtEmail.setText(BeeUtils.getCursorStr(compromissoOsCursor, "DS_EMAIL_CT"));
		else
			txtEmail.setText(BeeUtils.getCursorStr(compromissoOsCursor, "DS_EMAIL"));

		// Spaces are removed before the text reaches the phone mask.
		if (!BeeUtils.getCursorStr(compromissoCursor, "DS_FONE").equals(""))
			txtFone.setText(BeeUtils.getCursorStr(compromissoCursor, "DS_FONE").replace(" ", ""));
		else
			txtFone.setText(BeeUtils.getCursorStr(compromissoOsCursor, "NR_TELEFONE").replace(" ", ""));

		if (!BeeUtils.getCursorStr(compromissoCursor, "DS_RESPONSAVEL").equals(""))
			txtResponsavel.setText(BeeUtils.getCursorStr(compromissoCursor, "DS_RESPONSAVEL"));
		else if (!BeeUtils.getCursorStr(compromissoOsCursor, "NM_CONTATO_CT").equals(""))
			txtResponsavel.setText(BeeUtils.getCursorStr(compromissoOsCursor, "NM_CONTATO_CT"));
		else
			txtResponsavel.setText(BeeUtils.getCursorStr(compromissoOsCursor, "NM_CONTATO"));

		txtObs.setText(BeeUtils.getCursorStr(compromissoCursor, "DS_OBS"));
		txtServicoExecutado.setText(BeeUtils.getCursorStr(compromissoCursor, "DS_SERVICOEXEC"));

		// The first group's value is a single digit, so each option is checked when its digit
		// appears.
		String valor01 = BeeUtils.getCursorStr(compromissoCursor, "DS_INFORMACAO01");
		radi01.setChecked(valor01.contains("1"));
		radi02.setChecked(valor01.contains("2"));
		radi03.setChecked(valor01.contains("3"));
		radi04.setChecked(valor01.contains("4"));

		// Prefixing a comma lets every entry match as ",n,", e.g. stored "1,3," becomes ",1,3,"
		// and checks boxes 1 and 3, including the first one.
		valor01 = "," + BeeUtils.getCursorStr(compromissoCursor, "DS_INFORMACAO02");
		chk11.setChecked(valor01.contains(",1,"));
		chk12.setChecked(valor01.contains(",2,"));
		chk13.setChecked(valor01.contains(",3,"));
		chk14.setChecked(valor01.contains(",4,"));
		chk15.setChecked(valor01.contains(",5,"));
		chk16.setChecked(valor01.contains(",6,"));

		// With no stored value the second option of the third group is checked by default.
		valor = BeeUtils.getCursorStr(compromissoCursor, "DS_INFORMACAO03");
		if (!valor.equals("")) {
			rad01.setChecked(valor.equals("0") ? true : false);
			rad02.setChecked(valor.equals("1") ? true : false);
		} else
			rad02.setChecked(true);
		
		txtHoraIni.setText(BeeUtils.getCursorStr(compromissoCursor, "DS_HORAINI"));
		txtHoraFim.setText(BeeUtils.getCursorStr(compromissoCursor, "DS_HORAFIM"));
		btnStatus.setText(compromisso.ds_status);
		
		idStatus = BeeUtils.getCursorInt(compromissoCursor, "ID_STATUS");
		flStatus = BeeUtils.getCursorStr(compromissoCursor, "FL_STATUS");

		// The attachment count is read from DB3 so the label reflects images saved earlier.
		Cursor ImgAnx = BeeUtils.getCursor("select count(id_compromisso) as id_seq from COMPROMISSOANEXO where id_compromisso = " + compromisso.id_compromisso, BeeDB.getDB3());
		int qtd = (ImgAnx != null && ImgAnx.getCount() > 0 ? BeeUtils.getCursorInt(ImgAnx, "id_seq") : 0);
		BeeUtils.closeCursor(ImgAnx);
		lblAnexo.setText(qtd + " imagens anexadas!");
	}

	/**
	 * Request code 75 is an attachment capture; any other code is routed by the tipo extra to the
	 * technician or client signature, or to a scanned barcode.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==75){
			if (resultCode == Activity.RESULT_OK) {

				try {
					int seq = 0;
					Cursor ImgAnx = BeeUtils.getCursor("select count(id_compromisso) as id_seq from COMPROMISSOANEXO where id_compromisso = "	+ compromisso.id_compromisso, BeeDB.getDB3());
					if (ImgAnx != null && ImgAnx.getCount() > 0)
						seq = BeeUtils.getCursorInt(ImgAnx, "id_seq");
					// The new sequence number is the current attachment count plus one, e.g. 2
					// existing images give ID_SEQ 3.
					seq = seq + 1;
					BeeUtils.closeCursor(ImgAnx);

					// Only the file path is stored, and the label is updated only when the insert
					// returns a row id.
					if (!imageAnexo.getPath().equals("")) {
						ContentValues cv = new ContentValues();
						cv.put("ID_COMPROMISSO", compromisso.id_compromisso);
						cv.put("ID_SEQ", seq);
						cv.put("BL_ANEXO_HDPATH", imageAnexo.getPath());
						long ret = BeeDB.getDB3().insert("COMPROMISSOANEXO", null, cv);
						if (ret > 0) {
							BeeMsg.showShortToast(cnt, "Imagem anexada com sucesso ao documento!");
							lblAnexo.setText(seq + " imagens anexadas!");
						} else
							BeeMsg.showShortToast(cnt, "Problema ao anexar imagem!");
					}

				} catch (Exception ex) {
					BeeMsg.showShortToast(cnt, "Ocorreu um problema ao gravar imagem!");
				}
			}
		}else {
		
			if (data != null) {

				if ("TECNICO".equals(data.getStringExtra("tipo"))) {
					byteTec = data.getByteArrayExtra("img");
					if (byteTec != null) {
						bmTecnico = BeeUtils.getBitmap(byteTec);
						imgAssTec.setImageBitmap(bmTecnico);
					}
				} else if ("CLIENTE".equals(data.getStringExtra("tipo"))) {
					byteCli = data.getByteArrayExtra("img");
					if (byteCli != null) {
						bmCliente = BeeUtils.getBitmap(byteCli);
						imgAssCli.setImageBitmap(bmCliente);
					}
				} else if ("QRCODE".equals(data.getStringExtra("tipo"))) {
					String cb = data.getStringExtra("resultado_leitor");
					int os = data.getIntExtra("ID_ORDEMSERVICO", 0);
					int osi = data.getIntExtra("ID_ORDEMSERVICOITEM", 0);
	
					// The scanned code is queued under the same order-plus-item key that
					// TextWatcherBarra uses, so either source overwrites the other for that item.
					seriaisMap.put(os+osi, new Serial(os, osi,cb));
	
					//LOCATE edt with tag=osi
					int cc = llPecas.getChildCount();
					// Searches the parts table rows for the barcode field whose tag carries this
					// item id and writes the scanned code into it.
					for (int cci = 0; cci < cc; cci++) {
						View v1 = llPecas.getChildAt(cci);
						if(v1 != null && v1 instanceof TableLayout){
							TableLayout table1 = (TableLayout)v1;
							int rc = table1.getChildCount();
							for (int ri = 0; ri < rc; ri++) {
								View v2 = table1.getChildAt(ri);
								if(v2 != null && v2 instanceof TableRow){
									TableRow tr = (TableRow)v2;
									int trc = tr.getChildCount();
									for (int tri = 0; tri < trc; tri++) {
										View v3 = tr.getChildAt(tri);
										if(v3 != null && v3 instanceof EditText){
											EditText edt3 = (EditText)v3;
											if(edt3.getTag() instanceof EditTextTag){
												if(((EditTextTag)edt3.getTag()).ositem == osi){
													edt3.setText(cb);
													// This break only leaves the loop over the current
													// row's cells; the outer loops keep scanning.
													break;
												}
											}
										}
									}
								}
							}
							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Records typed barcode text into seriaisMap for the field it watches, using the EditTextTag
	 * set on that field before the watcher is attached.
	 */
	private class TextWatcherBarra implements TextWatcher {

		private EditText ed;
		private boolean disabled = false;

		public TextWatcherBarra(EditText ed) {
			super();
			this.ed = ed;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(!isDisabled()){
				EditTextTag ett = (EditTextTag)ed.getTag();
				// The map key is the order id plus item id, for example order 10 and item 3 give
				// key 13.
				Integer integer = ett.os + ett.ositem;
				if(seriaisMap.containsKey(integer))
					seriaisMap.remove(integer);
				seriaisMap.put(integer, new Serial(ett.os, ett.ositem, s.toString()));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			System.out.println();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			System.out.println();
		}

		public boolean isDisabled() {
			return disabled;
		}

		public void setDisabled(boolean disabled) {
			this.disabled = disabled;
		}
	}
	
	/**
	 * One pending barcode for an order item, held until salvar writes it to COMPROMISSO_SERIAL.
	 */
	class Serial{
		public int os;
		public int ositem;
		public String codigobarras;
		public Serial(int os, int ositem, String codigobarras) {
			super();
			this.os = os;
			this.ositem = ositem;
			this.codigobarras = codigobarras;
		}
	}
	
	/**
	 * Tag on each barcode field naming its order and item, used to find the field after a scan and
	 * to key seriaisMap.
	 */
	class EditTextTag{
		public int os;
		public int ositem;
		public EditTextTag(int os, int ositem) {
			super();
			this.os = os;
			this.ositem = ositem;
		}
	}
}
