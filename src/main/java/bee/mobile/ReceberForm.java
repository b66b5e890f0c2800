/*
 * Shows one client's receivables from RECEBER as tappable rows, lets the user select rows and
 * record their receipt in RECEBIDOS, and can open the receipt report or a new order.
 * onActivityCreated reads the arguments, binds the template and total views, sets up the buttons
 * and calls ListaReceber. ListaReceber fills the template row for each RECEBER row and has an Item
 * clone it into pnlContent. Tapping a row marks it through its tag and updates the selected totals
 * through sel or unsel, which keep their running sums only in the label texts. RegistraReceber
 * writes every marked row and reloads the list, and a return with request code 10 makes
 * execAfterBack close the fragment.
 */
package bee.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePedidoUtils;
import bee.mobile.utils.BeeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceberForm extends BeeFragment {

	/**
	 * Gets one Item per listed row; ListaReceber's removeAllViews clears only the screen, not this
	 * list.
	 */
	private List<Item> clientes = new ArrayList<Item>();

	String cBloqueado;
	String cPedidoSN;
	String cCliente;
	String cNomeCliente;
	xConfig xconfig;
	/**
	 * Read from BeeDB.getDB3_user and used for RECEBER, clientes and EMPRESA_CAD; db_r3 below is
	 * used for RECEBIDOS and the local printer parameter.
	 */
	SQLiteDatabase db_r3Att;
	SQLiteDatabase db_r3;

	TextView lblCodigoCliente = null;
	TextView lblNomeCliente = null;
	Button btnIrParaVenda = null;
	Button btnReceber = null;
	Button btnImprimir = null;
	/**
	 * Read from the local "impressora" parameter; only the value 2 shows the print button and
	 * prints right after a receipt.
	 */
	private int tipoImpressora;

	LinearLayout pnlContent = null;
	/**
	 * These template views from the layout are overwritten for each RECEBER row and then copied by
	 * Item.clone, so they must be filled before each new Item.
	 */
	LinearLayout pnlItem = null;
	TextView lblDocumentoParcela = null;
	TextView lblEspecie = null;
	TextView lblVencimento = null;
	TextView lblDias = null;
	TextView lblValor = null;
	TextView lblJuros = null;
	TextView lblVencidosValor = null;
	TextView lblVencer = null;
	TextView lblTotalValor = null;
	TextView lblVencMaisJuros = null;
	TextView lblTotalMaisJuros = null;
	TextView lblJurosValor = null;

	/**
	 * The text of these labels is the only store of the selected totals: sel and unsel parse it
	 * back, add or subtract, and write it again.
	 */
	TextView lblVencidosValorSelecionado = null;
	TextView lblVencerSelecionado = null;
	TextView lblTotalValorSelecionado = null;
	TextView lblVencMaisJurosSelecionado = null;
	TextView lblTotalMaisJurosSelecionado = null;
	TextView lblJurosValorSelecionado = null;

	float[] aDias = new float[300];
	float[] aValor1 = new float[300];
	float[] aValor2 = new float[300];
	/**
	 * Holds "FL_TIPO|VALOR|JURODIA" for the current row, built from the raw cursor strings and
	 * stored as the row's tag.
	 */
	private String strParams = "";
	private String[] aryParams;
	/**
	 * Set by onActivityResult and read by execAfterBack to decide whether to leave this fragment.
	 */
	private boolean mFecharJanela = false;

	/**
	 * One list row: a new panel and six new labels copied from the templates, plus a click
	 * listener that toggles the row's selection.
	 */
	public class Item {

		private LinearLayout pnlItem;
		private TextView lblDocumentoParcela;
		private TextView lblEspecie;
		private TextView lblVencimento;
		private TextView lblDias;
		private TextView lblValor;
		private TextView lblJuros;

		/**
		 * Children are added in a fixed order (0 document, 1 kind, 2 due date, 3 days, 4 value, 5
		 * interest); the click listener reads them by these positions.
		 */
		public Item(LinearLayout mPnlItem, TextView mDocumentoParcela, TextView mEspecie,
				TextView mVencimento, TextView mDias, TextView mValor, TextView mJuros, boolean recebido) {
			clone(mPnlItem, mDocumentoParcela, mEspecie, mVencimento, mDias, mValor, mJuros);
			pnlItem.addView(lblDocumentoParcela);
			pnlItem.addView(lblEspecie);
			pnlItem.addView(lblVencimento);
			pnlItem.addView(lblDias);
			pnlItem.addView(lblValor);
			pnlItem.addView(lblJuros);
			// The received colour replaces the alternating colour that clone set.
			if(recebido)
				pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroRecebido));

			pnlItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int dias = 0;
					float valor = 0;
					float juros = 0;
					// Takes days from child 3, value from child 4 and interest from child 5;
					// lblDias holds Long.toString output, so Integer.valueOf can parse it.
					for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
						View vv = ((ViewGroup)v).getChildAt(i);
						if (vv != null && vv instanceof TextView) {
							if (i == 3) dias = Integer.valueOf(String.valueOf(((TextView) vv).getText()));
							if (i == 4) valor = BeeUtils.stringToFloat(String.valueOf(((TextView) vv).getText()));
							if (i == 5) juros = BeeUtils.stringToFloat(String.valueOf(((TextView) vv).getText()));
						}
					}
					// A selected row's tag starts with "Selecionado|"; tapping it again subtracts
					// its values, otherwise the row is coloured, marked and added.
					if (String.valueOf(v.getTag()).contains("Selecionado"))
						unsel(v,valor,juros,dias);
					else {
						v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada));
						// With tag "D|150.5|2.3" the row gets "Selecionado|D|150.5|2.3", which
						// RegistraReceber splits into index 1 to 3.
						v.setTag("Selecionado|" + v.getTag());
						sel(dias,valor,juros);
					}
				}
			});
		}

		/**
		 * Builds new views rather than reusing the templates, since a view can have only one
		 * parent and the templates are rewritten for the next row.
		 */
		public void clone(LinearLayout mPnlItem, TextView mDocumentoParcela, TextView mEspecie,
				TextView mVencimento, TextView mDias, TextView mValor, TextView mJuros)
		{
			pnlItem = new LinearLayout(getActivity());
			pnlItem.setId(mPnlItem.getId());
			pnlItem.setLayoutParams(mPnlItem.getLayoutParams());
			// The child count before this row is added is its index: index 0, 2, 4 gets the Impar
			// colour, index 1, 3 the Par colour, the same rule unsel uses.
			if(pnlContent.getChildCount()%2==0)
				pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
			else
				pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
			pnlItem.setVisibility(View.VISIBLE);
			pnlItem.setMinimumHeight(45);
			pnlItem.setOrientation(mPnlItem.getOrientation());
			pnlItem.setPadding(mPnlItem.getPaddingLeft(), mPnlItem.getPaddingTop(), mPnlItem.getPaddingRight(), mPnlItem.getPaddingBottom());
			// Copies the id (REGISTRO) and the tag (params) that ListaReceber set on the template;
			// RegistraReceber reads both back.
			pnlItem.setTag(mPnlItem.getTag());

			lblDocumentoParcela = new TextView(getActivity());
			lblDocumentoParcela.setText(mDocumentoParcela.getText());
			lblDocumentoParcela.setLayoutParams(mDocumentoParcela.getLayoutParams());
			lblDocumentoParcela.setTextColor(mDocumentoParcela.getTextColors());
			lblDocumentoParcela.setGravity(mDocumentoParcela.getGravity());
			lblDocumentoParcela.setTypeface(mDocumentoParcela.getTypeface());

			lblEspecie = new TextView(getActivity());
			lblEspecie.setText(mEspecie.getText());
			lblEspecie.setLayoutParams(mEspecie.getLayoutParams());
			lblEspecie.setTextColor(mEspecie.getTextColors());
			lblEspecie.setGravity(mEspecie.getGravity());

			lblVencimento = new TextView(getActivity());
			lblVencimento.setText(mVencimento.getText());
			lblVencimento.setLayoutParams(mVencimento.getLayoutParams());
			lblVencimento.setTextColor(mVencimento.getTextColors());
			lblVencimento.setGravity(mVencimento.getGravity());

			lblDias = new TextView(getActivity());
			lblDias.setText(mDias.getText());
			lblDias.setLayoutParams(mDias.getLayoutParams());
			lblDias.setTextColor(mDias.getTextColors());
			lblDias.setGravity(mDias.getGravity());

			lblValor = new TextView(getActivity());
			lblValor.setText(mValor.getText());
			lblValor.setLayoutParams(mValor.getLayoutParams());
			lblValor.setTextColor(mValor.getTextColors());
			lblValor.setGravity(mValor.getGravity());

			lblJuros = new TextView(getActivity());
			lblJuros.setText(mJuros.getText());
			lblJuros.setLayoutParams(mJuros.getLayoutParams());
			lblJuros.setTextColor(mJuros.getTextColors());
			lblJuros.setGravity(mJuros.getGravity());

		}

	}

	public void finalizar(){
		fragmentoVoltar();
	}

	/**
	 * Asks for confirmation; "Não" does nothing and "Sim" runs RegistraReceber.
	 */
	public void Receber() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Registrar recebimento das parcelas selecionadas ?");
		builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				RegistraReceber();
			}
		});
		builder.show();
	}

	/**
	 * Writes one RECEBIDOS row per selected item, replacing an earlier row of the same item. With
	 * nothing selected only a warning is shown.
	 */
	public void RegistraReceber() {
		Integer nRegistro = 0;
		String tipodoc ="";
		float valor =0;
		float juros =0;

		int qtpar = 0;
		// Only LinearLayout children whose tag contains "Selecionado" are written; unmarked rows
		// are skipped.
		for(int i=0;i < pnlContent.getChildCount();i++)  {
			View v = pnlContent.getChildAt(i);
			if (v != null && v instanceof LinearLayout ) {
				if (String.valueOf(v.getTag()).contains("Selecionado")) {
					// For "Selecionado|D|150.5|2.3" this gives tipo "D", value 150.5 and interest
					// 2.3; the values are raw cursor text, hence the USA parse.
					aryParams = v.getTag().toString().split("\\|");
					// The row panel's id was set to REGISTRO in ListaReceber and copied by clone.
					nRegistro = v.getId();
					// Only this item's earlier row is replaced; the client's other receipts stay.
					String sdelete = "delete from RECEBIDOS where CLIENTE=? and REGISTRO=?";
					db_r3.execSQL(sdelete, new Object[]{cCliente, nRegistro});
					tipodoc = aryParams[1];
					valor = BeeUtils.stringToFloatUSA(aryParams[2]);
					juros = BeeUtils.stringToFloatUSA(aryParams[3]);
					qtpar += 1;
					// Value and interest are written as Java float text, which uses a dot as
					// decimal separator; only the type is bound as a parameter.
					String s = "INSERT INTO RECEBIDOS(" +
							"REGISTRO," +
							"CLIENTE," +
							"FL_TIPO," +
							"DT_DATA," +
							"VL_VALOR," +
							"VL_JUROS" +
							") VALUES(" +
							nRegistro + "," +
							cCliente + "," +
							"?," +
							"'" + BeeUtils.getDataHoraDB(null) + "'," +
							valor + "," +
							juros +
							")";
					db_r3.execSQL(s, new Object[]{tipodoc});
				}
			}
		}
		if (qtpar > 0)
		{
			BeeMsg.showToast(getActivity(), Integer.toString(qtpar) + " Parcelas recebidas");
			// Printing happens before the list is rebuilt, and only when the printer parameter is
			// 2.
			if (qtpar > 0 && tipoImpressora == 2) imprimir();
			// Rebuilding creates rows from fresh tags, so every selection mark is gone afterwards.
			ListaReceber(cCliente);
		}
		else
		{
			BeeMsg.showToast(getActivity(),"Selecione ao menos uma parcela!");
		}
	}

	/**
	 * The buttons' layout ids are replaced by 1, 2 and 3 in onActivityCreated, and by 10 for the
	 * sale button when PEDIDO is "N", so this switch depends on those assignments.
	 */
	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == 10){
				finalizar();

			}else if(v.getId() == 1){
				PedidoCliente();
			}else if(v.getId() == 2){
				Receber();
			}else if(v.getId() == 3){
				imprimir();
			}
		}
	};

	/**
	 * Opens the receipt report for this client; the local is set to rpePadrao, so idCliente is
	 * always added.
	 */
	public void imprimir(){
		BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO relatorioPedidoEspecifico = BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpePadrao;
		Bundle parameters = new Bundle();
		parameters.putSerializable("CONFIG", xconfig);
		parameters.putSerializable("relatorioEspecifico", relatorioPedidoEspecifico);
		parameters.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtRecebimento);
		if (relatorioPedidoEspecifico == BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpePadrao)
			parameters.putString("idCliente", cCliente);
		// Passes 10, the value onActivityResult compares the request code with.
		BeeUtils.navegacao(BeeRelatorio.class, parameters, true, this, 10);
	};

	/**
	 * Adds one tapped row to the selected totals. Example: labels 100, 5 and 50 with a row of days
	 * 3, value 20, interest 1 give overdue 120, interest 6, overdue plus interest 126, total 170,
	 * total plus interest 176.
	 */
	public void sel(int dias, float valor, float juros) {
		float VencidosValor = BeeUtils.stringToFloat(String.valueOf(lblVencidosValorSelecionado.getText()));
		float JurosValor = BeeUtils.stringToFloat(String.valueOf(lblJurosValorSelecionado.getText()));
		float ValorAVencer = BeeUtils.stringToFloat(String.valueOf(lblVencerSelecionado.getText()));

		// Interest counts only for overdue rows (days above 0); a row due today or later adds only
		// its value to the amount to fall due.
		if (dias > 0) {
			VencidosValor += valor;
			JurosValor += juros;
		}
		else
			ValorAVencer += valor;
		float VencidosValorJuros = VencidosValor + JurosValor;
		float TotalValor = VencidosValor + ValorAVencer;
		float TotalValorJuros = TotalValor + JurosValor;

		lblVencidosValorSelecionado.setText(BeeUtils.formataNumero(VencidosValor));
		lblJurosValorSelecionado.setText(BeeUtils.formataNumero(JurosValor));
		lblVencMaisJurosSelecionado.setText(BeeUtils.formataNumero(VencidosValorJuros));
		lblVencerSelecionado.setText(BeeUtils.formataNumero(ValorAVencer));
		lblTotalValorSelecionado.setText(BeeUtils.formataNumero(TotalValor));
		lblTotalMaisJurosSelecionado.setText(BeeUtils.formataNumero(TotalValorJuros));
	}

	/**
	 * Loads the client's BLOQUEADO flag into cBloqueado, defaulting to "N", then opens a new order
	 * (PEDIDO "0") only when BeePedidoUtils.possoRealizarVendas allows sales.
	 */
	public void PedidoCliente(){

		String sql;
		cBloqueado= "N";

		sql = "select BLOQUEADO from clientes where codigo=" + cCliente;
		Cursor cursor;
		cursor = db_r3Att.rawQuery("" + sql, null);
		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();
			cBloqueado = cursor.getString(cursor.getColumnIndex("BLOQUEADO"));
		}

		if(BeePedidoUtils.possoRealizarVendas(db_r3, db_r3Att, getActivity())){
			Bundle p = new Bundle();
			p.putSerializable("CONFIG", xconfig);
			// cCliente came from an int argument, so Integer.valueOf gets back the same code.
			p.putInt("CODIGO", Integer.valueOf(cCliente));
			p.putString("NOME", cNomeCliente);
			p.putString("PEDIDO", "0");
			BeeUtils.navegacao(PedidoCadForm.class, p, true, this, 10);
		}

	}

	/**
	 * Rebuilds the list for one client, ordered by due date, and fills the overall totals.
	 */
	public void ListaReceber(String mCliente){

		pnlContent.removeAllViews();
		String sql, sqlp;
		float VencidosValor = 0;
		float ValorAVencer = 0;
		float JurosValor = 0;

		try {
			// The client code is concatenated into the SQL text; it comes from the int CODIGO
			// argument.
			sql = "select * from RECEBER where CLIENTE=" + mCliente + " order by vencimento";
			Cursor c;
			c = db_r3Att.rawQuery("" + sql,null);

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String documento,AnoC,MesDia,dia;
			Date dateBD,dateAtual;
			long diff;
			int parc;
			String[] sdata;
			float valor, juros;

			c.moveToFirst();
			while (!c.isAfterLast()) {
				documento=c.getString(c.getColumnIndex("DOCUMENTO"));
				parc=c.getInt(c.getColumnIndex("PARCELA"));
				// Document "123" with installment 2 is shown as "123-2"; installment 0 or less
				// leaves the document alone.
				if (parc > 0) documento = documento+"-"+parc;

				lblDocumentoParcela.setText(documento);
				lblEspecie.setText(c.getString(c.getColumnIndex("ESPECIE")));
				lblVencimento.setText(BeeUtils.numberToDate(c.getString(c.getColumnIndex("VENCIMENTO"))));

				// Parsed before the year is cut to two digits below, because the pattern expects
				// the full dd/MM/yyyy text.
				dateBD = sdf.parse(String.valueOf(lblVencimento.getText()));
				dateAtual = new Date();
				// Whole days since the due date, truncated: due yesterday at midnight and now
				// 10:00 gives 34 hours, so 1; due today gives 0 and counts as not yet due.
				diff = (dateAtual.getTime() - dateBD.getTime()) / 86400000;

				// dd/MM/yyyy becomes dd/MM/yy for display.
				sdata = String.valueOf(lblVencimento.getText()).split("/", 3);
				AnoC = sdata[2].substring(sdata[2].length() - 2, sdata[2].length());
				MesDia = "/" + sdata[1] + "/";
				dia = sdata[0];
				lblVencimento.setText(dia+MesDia+AnoC);

				juros = c.getFloat(c.getColumnIndex("JURODIA"));
				valor = c.getFloat(c.getColumnIndex("VALOR"));
				if (diff > 0) {
					VencidosValor += valor;
				}
				else
					ValorAVencer += valor;
				// Here every row's interest is summed, whereas sel counts interest only for
				// overdue rows.
				JurosValor += juros;


				strParams = BeeUtils.getCursorStr(c,"FL_TIPO") + "|" +
						    BeeUtils.getCursorStr(c,"VALOR") + "|" +
						    BeeUtils.getCursorStr(c,"JURODIA");

				lblDias.setText(Long.toString(diff));
				lblValor.setText(BeeUtils.formataNumero(valor));
				lblJuros.setText(BeeUtils.formataNumero(juros));

				// Id and tag go on the template so that clone copies them onto the new row panel.
				pnlItem.setId(Integer.valueOf(c.getString(c.getColumnIndex("REGISTRO"))));
				pnlItem.setTag(strParams);

				sqlp = "select * from RECEBIDOS where CLIENTE=" + mCliente + " and REGISTRO=" + Integer.valueOf(c.getString(c.getColumnIndex("REGISTRO")));
				Cursor cp;
				cp = db_r3.rawQuery("" + sqlp,null);
				cp.moveToFirst();
				// A row already present in RECEBIDOS for this client and REGISTRO is drawn in the
				// received colour.
				boolean recebido = cp.getCount() > 0;
				cp.close();

				Item nItem = new Item(pnlItem, lblDocumentoParcela, lblEspecie, lblVencimento, lblDias, lblValor, lblJuros, recebido);
				clientes.add(nItem);
				pnlContent.addView(nItem.pnlItem);

				c.moveToNext();
			}
			c.close();
		}
		catch (Exception err) {
			// On any failure the message is shown and the method returns before the totals,
			// leaving the rows added so far on screen.
			BeeMsg.showMessageEEmail(getActivity(),"Erro","Não foi possível carregar lista de recebimentos.", err);
			return;
		}
		// Overall totals: overdue, interest, overdue plus interest, to fall due, total, and total
		// plus interest.
		lblVencidosValor.setText(BeeUtils.formataNumero(VencidosValor));
		lblJurosValor.setText(BeeUtils.formataNumero(JurosValor));
		lblVencMaisJuros.setText(BeeUtils.formataNumero(VencidosValor + JurosValor));
		lblVencer.setText(BeeUtils.formataNumero(ValorAVencer));
		lblTotalValor.setText(BeeUtils.formataNumero(VencidosValor + ValorAVencer));
		lblTotalMaisJuros.setText(BeeUtils.formataNumero(VencidosValor + ValorAVencer + JurosValor));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_receberform, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Requires arguments CONFIG, CODIGO, NOME and PEDIDO; a missing PEDIDO makes
		// cPedidoSN.equals below throw.
		super.onActivityCreated(savedInstanceState, "Contas a receber", "Baixa", 0, MainActivity.TIPO_MENU.MENU_BACK );
		Bundle parameters = getArguments();
		xconfig = (xConfig) parameters.getSerializable("CONFIG");
		cCliente = String.valueOf(parameters.getInt("CODIGO"));
		cNomeCliente = parameters.getString("NOME");
		cPedidoSN= parameters.getString("PEDIDO");

		db_r3Att= BeeDB.getDB3_user();
		db_r3 = BeeDB.getDB3();

		// Template row views; ListaReceber fills them for each RECEBER row before Item copies
		// them.
		pnlItem = (LinearLayout)findViewById(R.id.LayoutItem);
		lblDocumentoParcela = (TextView)findViewById(R.id.lblItemDocPar);
		lblEspecie = (TextView)findViewById(R.id.lblItemEspecie);
		lblVencimento = (TextView)findViewById(R.id.lblItemVencimento);
		lblDias = (TextView)findViewById(R.id.lblItemDias);
		lblValor = (TextView)findViewById(R.id.lblItemValor);
		lblJuros = (TextView)findViewById(R.id.lblItemJuros);

		lblCodigoCliente = (TextView)findViewById(R.id.lblCodigoCliente);
		lblNomeCliente = (TextView)findViewById(R.id.lblNomeCliente);
		pnlContent = (LinearLayout)findViewById(R.id.LayoutContent);

		lblVencidosValor = (TextView)findViewById(R.id.lblVencidosValor);
		lblVencer = (TextView)findViewById(R.id.lblVencerValor);
		lblJurosValor = (TextView)findViewById(R.id.lblJurosValor);
		lblTotalValor = (TextView)findViewById(R.id.lblTotalValor);
		lblTotalMaisJuros = (TextView)findViewById(R.id.lblTotalJurosValor);
		lblVencMaisJuros = (TextView)findViewById(R.id.lblVenJurosValor);

		lblVencidosValorSelecionado = (TextView)findViewById(R.id.lblVencidosValorSelecionado);
		lblVencerSelecionado = (TextView)findViewById(R.id.lblVencerValorSelecionado);
		lblJurosValorSelecionado = (TextView)findViewById(R.id.lblJurosValorSelecionado);
		lblTotalValorSelecionado = (TextView)findViewById(R.id.lblTotalValorSelecionado);
		lblTotalMaisJurosSelecionado = (TextView)findViewById(R.id.lblTotalJurosValorSelecionado);
		lblVencMaisJurosSelecionado = (TextView)findViewById(R.id.lblVenJurosValorSelecionado);

		lblCodigoCliente.setText(cCliente);
		lblNomeCliente.setText(cNomeCliente);

		btnIrParaVenda = (Button) findViewById(R.id.btnIrParaVenda);
		// The small ids let the shared handler tell the buttons apart.
		btnIrParaVenda.setId(1);
		btnIrParaVenda.setOnClickListener(handler);

		btnReceber = (Button) findViewById(R.id.btnReceber);
		btnReceber.setId(2);
		btnReceber.setOnClickListener(handler);

		tipoImpressora = BeeUtils.getParamLocalInt("impressora", db_r3);

		btnImprimir = (Button) findViewById(R.id.btnImprimir);
		btnImprimir.setId(3);
		btnImprimir.setOnClickListener(handler);
		btnImprimir.setVisibility(View.GONE);

		// "0" plus the code, e.g. "0123" for client 123, is still read by SQLite as the number
		// 123.
		String s = "select * from recebidos r where r.cliente = 0"+cCliente;
		Cursor c = BeeUtils.getCursor(s,db_r3);
		// The print button shows only if this client already has a receipt row and the printer
		// parameter is 2.
		if (BeeUtils.getCursorValido(c) && c.getCount() > 0) {
			if (tipoImpressora == 2) {
				btnImprimir.setVisibility(View.VISIBLE);
			}
		}

		for(int i=0;i < 300;i++){
			aDias[i] = 0;
			aValor1[i] = 0;
			aValor2[i] = 0;
		}

		// With PEDIDO "N" the sale button becomes a close button (id 10); otherwise it opens a new
		// order.
		if(cPedidoSN.equals("N")) {
			btnIrParaVenda.setId(10);
			btnIrParaVenda.setText("Fechar");
			btnReceber.setVisibility(View.VISIBLE);
		}else{
			btnReceber.setVisibility(View.INVISIBLE);
		}

		// The company flag then decides btnReceber's visibility in every case, replacing what the
		// branch above set.
		if (permiteBaixarParcelas())
			btnReceber.setVisibility(View.VISIBLE);
		else
			btnReceber.setVisibility(View.INVISIBLE);

		ListaReceber(cCliente);

	}

	/**
	 * Clears the given view's tag, which drops both the mark and the params, and repaints every
	 * child by position parity.
	 */
	public void cancelaSelecionados(View v)
	{
		v.setTag("");
		for(int i=0;i < pnlContent.getChildCount();i++)  {
			View v2 = pnlContent.getChildAt(i);
			if (v2 != null && v2 instanceof LinearLayout ) {
				ViewGroup.LayoutParams param = pnlItem.getLayoutParams();
				pnlItem.setLayoutParams(param);
			}
			if (i%2==0)
				v2.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
			else
				v2.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
		}
	}

	/**
	 * True only when the first EMPRESA_CAD row has FL_BAIXAR_PARCELAS equal to "S"; no row,
	 * another value or any exception gives false.
	 */
	public boolean permiteBaixarParcelas(){

		boolean permite = false;

		try {
			Cursor c = db_r3Att.rawQuery("select FL_BAIXAR_PARCELAS from EMPRESA_CAD", null);
			c.moveToFirst();
			if (!c.isAfterLast())
			{
				String permiteVendedor;
				permiteVendedor = c.getString(c.getColumnIndex("FL_BAIXAR_PARCELAS"));
				if("S".equals(permiteVendedor))
					permite = true;
				else
					permite = false;
			}
			else
				permite = false;

			c.close();
		}catch( Exception ex) {
			util xutil = new util();
			String vc_msg = "*** MENSAGEM DE ERRO *** "+ ex.getMessage();
			xutil.showmessage(getActivity(), "SQL ERR", vc_msg.toString());
			xutil.SaveErrMensagem(vc_msg);
			permite = false;
		}
		return permite;
	}

	/**
	 * Reverses sel for one row, then removes the row's mark and repaints the list.
	 */
	public void unsel(View v, float valor, float juros, int di)
	{
		float VencidosValor = BeeUtils.stringToFloat(String.valueOf(lblVencidosValorSelecionado.getText()));
		float JurosValor = BeeUtils.stringToFloat(String.valueOf(lblJurosValorSelecionado.getText()));
		float ValorAVencer = BeeUtils.stringToFloat(String.valueOf(lblVencerSelecionado.getText()));

		// Mirrors sel: days above 0 take value and interest off the overdue totals, otherwise only
		// value off the amount to fall due.
		if (di > 0) {
			VencidosValor -= valor;
			JurosValor -= juros;
		}
		else
			ValorAVencer -= valor;

		float VencidosValorJuros = VencidosValor + JurosValor;
		float TotalValor = VencidosValor + ValorAVencer;
		float TotalValorJuros = TotalValor + JurosValor;

		lblVencidosValorSelecionado.setText(BeeUtils.formataNumero(VencidosValor));
		lblJurosValorSelecionado.setText(BeeUtils.formataNumero(JurosValor));
		lblVencMaisJurosSelecionado.setText(BeeUtils.formataNumero(VencidosValorJuros));
		lblVencerSelecionado.setText(BeeUtils.formataNumero(ValorAVencer));
		lblTotalValorSelecionado.setText(BeeUtils.formataNumero(TotalValor));
		lblTotalMaisJurosSelecionado.setText(BeeUtils.formataNumero(TotalValorJuros));

		int pos;
		String s = String.valueOf(v.getTag());
		pos = s.indexOf("|");

		// "Selecionado|D|150.5|2.3" has its first "|" at index 11, so the tag goes back to
		// "D|150.5|2.3".
		v.setTag(s.substring(pos+1,s.length()));
		// Rows still marked keep the selection colour; every other row, received ones included,
		// gets the alternating colour for its position.
		for(int i=0;i < pnlContent.getChildCount();i++) {
			View v2 = pnlContent.getChildAt(i);
			if (v2 != null && v2 instanceof LinearLayout) {
				if (String.valueOf(v2.getTag()).contains("Selecionado"))
					;
				else if (i % 2 == 0)
					v2.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
				else
					v2.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return with request code 10, the code passed by imprimir and PedidoCliente, sets
		// the flag; any other code clears it.
		mFecharJanela = requestCode == 10;
	}

	/**
	 * When the flag is set, going back to this fragment closes it at once as well.
	 */
	@Override
	public void execAfterBack() {
		super.execAfterBack();
		if (mFecharJanela)
			fragmentoVoltar();
	}

}
