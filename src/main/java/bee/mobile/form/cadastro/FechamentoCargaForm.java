/*
 * Builds and runs the closing screen for the current load, whose id is read from the
 * ID_CARGA_ATUAL parameter. montaTela draws a payment table, with one row per ESPECIE plus a fixed
 * expenses row, and a box table; each row has an edit field tagged TYPE|ID|0TOTAL. When a field
 * loses focus, gravarFechamento inserts, updates or deletes the matching CARGA_FECHAMENTO_MOBILE
 * row in db_r3 and refreshes the informed-total label. The close button first saves any pending
 * field, then offers auto-fill or confirms encerrarCarga, which marks the load closed and redraws
 * the screen. The fields sb, c, aryParams and strParams are shared, and each method overwrites
 * them in turn.
 */
package bee.mobile.form.cadastro;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.relatorio.FechamentoCarga;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeComponentes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePedidoUtils;
import bee.mobile.utils.BeeTables;
import bee.mobile.utils.BeeUtils;

import java.util.Date;

public class FechamentoCargaForm extends BeeFragment{
	util xutil = new util();
	
	LinearLayout lista = null;
	Button btnEncerrar = null;
	Button btnImprimir = null;	
	
	TextView txtPagtoInfor = null;
	TextView txtCaixaInfor = null;
	
	/**
	 * Holds the split tag of the field being saved: [0] is the type (PAG or CAX), [1] the document
	 * id and [2] the total with a leading 0; gravarFechamento reads it, so callers must set it
	 * first.
	 */
	String[] aryParams;
	
	/**
	 * Last edited field, kept so the close button can clear its focus and so force its pending
	 * value to be saved.
	 */
	EditText edtf = null;
	String strParams="";
	
	SQLiteDatabase db_r3;
	SQLiteDatabase db_r3Att;
	
	String idCarga = null;
	
	Bundle extras;
	xConfig xconfig;
	/**
	 * Once true, montaTela no longer queries the closed state again; it also disables every edit
	 * field and the focus handler.
	 */
	boolean bolEncerrado=false;
	/**
	 * Company parameter read in onActivityCreated; it selects how closing is recorded (document
	 * flag or FECHAR message) and how the closed state is detected.
	 */
	boolean bolFechaCargaGerarDoc=false;
	
	/**
	 * Single query buffer; each method empties it with delete(0, length) before building its own
	 * SQL.
	 */
	StringBuilder sb = new StringBuilder(); 
	Cursor c = null;
	
	/**
	 * Saves a value only when a field loses focus and the load is still open. The tag is split
	 * into aryParams before gravarFechamento runs, because that method builds its keys from it.
	 */
	View.OnFocusChangeListener handleEdit = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus && !bolEncerrado) {
				EditText edt = (EditText)v;
				String informado = edt.getText().toString();
				edtf = edt;
				aryParams = edt.getTag().toString().split("\\|");

				gravarFechamento(informado);
				
				// After saving, the field keeps the text only when it parses as a positive number;
				// zero, negative or empty input is cleared, matching the row that gravarFechamento
				// deleted.
				if(!informado.equals("") && BeeUtils.stringToFloatUSA(informado) > 0) {
					edt.setText(informado);
				}else {
					edt.setText("");
				}
			}	
		}
	};
	
	/**
	 * Fills every payment species that has a financial total with that same total as the informed
	 * value. It reuses gravarFechamento by building the same tag montaTela gives to the fields.
	 */
	private void preenchimentoAutomatico() {
		Cursor cFechamento = BeeUtils.getCursor("select * from ESPECIE e"+
				" left join CARGA_FECHAMENTO_FINANCEIRO cf on (e.codigo = cf.id_forma_pagto and cf.id_carga = "+idCarga+")",db_r3Att);
				
		if (cFechamento != null){
			while (!cFechamento.isAfterLast()){	
				String vltotal = BeeUtils.getCursorStr(cFechamento,"VL_TOTAL");
				if (vltotal != null && !vltotal.equals("")){
					// The 0 placed before the formatted total makes sure split keeps a third
					// element; Java drops trailing empty strings, so PAG|5| would give only two.
					strParams = "PAG|"+BeeUtils.getCursorStr(cFechamento,"CODIGO")+"|0"+BeeUtils.formataNumero(BeeUtils.getCursorFloat(cFechamento,"VL_TOTAL").floatValue());
					aryParams = strParams.split("\\|");
					gravarFechamento(vltotal);
				}
				cFechamento.moveToNext();
			 }
		}
	}
			
	private String getWhere(Integer id){
		return "id_crm = " + id;
	}
	
	/**
	 * Reports whether MENSAGEM has a row with this id_crm, in the user database when AmbienteAtt
	 * is true and in db_r3 otherwise. Any exception during the query is reported as false.
	 */
	private boolean verificaExisteRegistroMensagem(Integer idCrm, boolean AmbienteAtt){
		boolean bol = false;
		Cursor c = null;
		try {
			SQLiteDatabase db;
			if (AmbienteAtt){
				db = db_r3Att;
			}else{
				db = db_r3;
			}
			c = db.rawQuery("select id_crm from MENSAGEM where " + getWhere(idCrm), null);
			c.moveToFirst();
			bol = c.getCount() > 0;
		}catch (Exception e){
			bol = false;
		}finally{
			c.close();
		}
		return bol;
	}	
	
	/**
	 * Marks every CARGA_FECHAMENTO_MOBILE row of the load with status E, and takes bolEncerrado
	 * from the result of that update. Then it records the closing in one of two ways, chosen by
	 * the company flag, and finally redraws the screen.
	 */
	private void encerrarCarga(){
		int idCrm;
		sb.delete(0,sb.toString().length());
		sb.append(" update CARGA_FECHAMENTO_MOBILE set Fl_STATUS = 'E' where id_carga = "+idCarga);
		bolEncerrado=BeeUtils.execSQL(db_r3,sb);
		
		int idEmpresa = BeeUtils.getParamLocalInt("ID_EMPRESA", db_r3);
		// Document mode: updates the FL_MOB_FECHACARGA_GERAR_DOC flag to S on every existing row,
		// or inserts one row when the table is empty.
		if(bolFechaCargaGerarDoc) {
			sb.delete(0,sb.toString().length());
			sb.append("select * from CARGA_FECHAMENTO_DOC");
			c = BeeUtils.getCursor(sb, db_r3);
			if(c!=null) {
				sb.delete(0,sb.toString().length());
				if(c.getCount()>0) {
					sb.append("update CARGA_FECHAMENTO_DOC set FL_MOB_FECHACARGA_GERAR_DOC = 'S'");
				}else {
					sb.append("INSERT INTO CARGA_FECHAMENTO_DOC(FL_MOB_FECHACARGA_GERAR_DOC) VALUES("+
							"'S'"+
							")");
				}
				BeeUtils.execSQL(db_r3,sb);
			}
			BeeUtils.closeCursor(c);
		}else {
			//Gravando msg na tabela mensagem
			c = BeeUtils.getCursor("select * from MENSAGEM m "+
					" where m.ds_assunto = 'FECHAR'"+
					" and m.id_pessoa_para = "+BeeUtils.getParamEmpresaStr("ID_VENDEDOR",db_r3Att,idEmpresa),db_r3Att);
			// Reuses the ID_CRM of an existing FECHAR message addressed to the seller; when there
			// is none, idCrm is 0.
			if(c.getCount() > 0) {
				idCrm = c.getInt(c.getColumnIndex("ID_CRM"));
			}else {
				idCrm = 0;
			}
			c.close();
			
			ContentValues value = new ContentValues();
		    value.put("ID_PESSOA_PARA",BeeUtils.getParamEmpresaStr("ID_VENDEDOR",db_r3Att,idEmpresa));
		    value.put("NM_PESSOA_PARA",xconfig.cNomeUsuario);
		    value.put("DS_ASSUNTO","FECHAR");
		    value.put("DT_CONTATO",BeeUtils.GetDataFormatada());
		    value.put("HR_CONTATO",BeeUtils.GetHoraFormatadaHM());
		    value.putNull("DT_PROXIMA_CONTATO");
		    value.putNull("HR_PROXIMA_CONTATO");
		    value.put("FL_VISITADO","S");
		    value.put("ID_DOCUMENTO",idCarga);
		    
		    // The same ContentValues object is used for both databases. Keys added in the db_r3
		    // insert branch (ID_CRM, FL_MOBILE) stay in it for the db_r3Att write that follows.
		    if(verificaExisteRegistroMensagem(idCrm, false)){
		    	db_r3.update("MENSAGEM", value, getWhere(idCrm), null);
		    	
		    }else{
		    	value.put("ID_CRM", idCrm);
		    	value.put("FL_MOBILE", "S");
		        
		    	db_r3.insert("MENSAGEM", null, value);
		    }
		    
		    if(verificaExisteRegistroMensagem(idCrm, true)){
		    	db_r3Att.update("MENSAGEM", value, getWhere(idCrm), null);
		    }else{
		    	// The insert into the user database leaves out the document id that the db_r3 copy
		    	// keeps.
		    	value.remove("ID_DOCUMENTO");
		    	value.put("ID_CRM", idCrm);
		    	value.put("FL_MOBILE", "S");
		        
		    	db_r3Att.insert("MENSAGEM", null, value);
		    }
		}

		montaTela();
	}
	
	/**
	 * Dispatches on the ids that onActivityCreated gives the buttons: 1 closes the load, 2 prints
	 * it.
	 */
	View.OnClickListener handler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Button btn = (Button)v;
						
			if(btn.getId()==1){
				// Moving focus to the button and clearing the last edited field triggers its focus
				// listener, so a value typed but not yet saved is stored before the checks below.
				btn.setFocusableInTouchMode(true);
				btn.requestFocus();
				
				if(edtf!=null) {
					edtf.clearFocus();
					edtf.setFocusableInTouchMode(false);
				}
				
				sb.delete(0,sb.toString().length());
				sb.append(" select * from CARGA_FECHAMENTO_MOBILE where id_carga = "+idCarga);
				Cursor c = BeeUtils.getCursor(sb,db_r3);
				
				if(BeePedidoUtils.possoEncerramentoCarga(db_r3,db_r3Att, getActivity())) {
					// With no informed rows for the load, the user is offered auto-fill from the
					// totals instead of the close confirmation. The first listener of each dialog
					// does nothing; the second acts.
					if(c.getCount() == 0) {
						BeeMsg.showAlertYesNo(getActivity(),"Deve ser informado alguns dados para poder encerrar a cargar."+
								"\nPreencher valores automaticamente com base no total?", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								preenchimentoAutomatico();
								montaTela();
							}
						});
					}else {
						BeeMsg.showAlertYesNo(getActivity(), "Confirma o encerramento da carga?", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								encerrarCarga();
							}
						});
					}
				}

			}
			
			if(btn.getId()==2){
				// Takes focus away from the close button before the report is generated.
				btnImprimir.setFocusableInTouchMode(true);
				btnImprimir.requestFocus();
				
				btnEncerrar.clearFocus();
				btnEncerrar.setFocusableInTouchMode(false);
				
				imprimirCarga();
			}
		}
	};
	
	private void imprimirCarga() {
		new FechamentoCarga(idCarga, xconfig).geraRelatorio(getActivity());
	}
	
	/**
	 * Sums QT_INFORMADO for the load and type, filtered by document only when idDoc is not empty.
	 * For example, rows 10.5 and 4.5 return "15.0" through String.valueOf(float); a sum of zero or
	 * less returns an empty string.
	 */
	public String getValor(String idDoc, String tipo) {
		String ret = "";
		
		sb.delete(0,sb.toString().length());			
		sb.append(" select QT_INFORMADO from CARGA_FECHAMENTO_MOBILE cfm where cfm.id_carga = "+idCarga+
				 (!idDoc.equals("")?" and  cfm.id_documento = "+idDoc:"")+
				" and  cfm.fl_tipo = '"+tipo+"'");
		Cursor c = BeeUtils.getCursor(sb,db_r3);
		float TotalDoc = 0;
		while (!c.isAfterLast()){	
			float valor = BeeUtils.getCursorFloat(c,"QT_INFORMADO").floatValue();
			TotalDoc += valor;
			
			c.moveToNext();		
		}
		
		BeeUtils.closeCursor(c);
		
		if(TotalDoc > 0) {
			ret = String.valueOf(TotalDoc);
		}
		
		return ret;
	}
	
	/**
	 * Keys the row on load, aryParams[1] and aryParams[0]. A positive value updates the existing
	 * row, or inserts one with status A, today's date and the seller as ID_PESSOA. Empty or
	 * non-positive input deletes the row instead.
	 */
	private void gravarFechamento(String informado) {
		
		sb.delete(0,sb.toString().length());			
		sb.append("select * from CARGA_FECHAMENTO_MOBILE cfm"+ 
				" where cfm.id_carga = "+idCarga+" and  cfm.id_documento = "+aryParams[1]+
				" and  cfm.fl_tipo = '"+aryParams[0]+"'");
		c = BeeUtils.getCursor(sb,db_r3);
		
		if(c!=null) {
			if(!informado.equals("") && BeeUtils.stringToFloatUSA(informado) > 0) {
				if(c.getCount() > 0) {
					sb.delete(0, sb.toString().length());			
					sb.append(" update CARGA_FECHAMENTO_MOBILE set QT_INFORMADO = "+BeeUtils.formataValorDecimalPonto(informado)+""+
								",QT_TOTAL = "+BeeUtils.formataValorDecimalPonto(aryParams[2])+""+
								" where id_carga = "+idCarga+
								" and  id_documento = "+aryParams[1]+""+
								" and  fl_tipo = '"+aryParams[0]+"'");
					
					BeeUtils.execSQL(db_r3,sb);
					
				}else {
					sb.delete(0,sb.toString().length());						
					sb.append(" insert into CARGA_FECHAMENTO_MOBILE (");						
						sb.append(" ID_CARGA_FECHAMENTO_MOBILE");
						sb.append(",FL_TIPO");
						sb.append(",ID_DOCUMENTO");
						sb.append(",ID_CARGA");
						sb.append(",DT_FECHAMENTO");
						sb.append(",QT_INFORMADO");
						sb.append(",QT_TOTAL");
						sb.append(",FL_STATUS");
						sb.append(",ID_PESSOA");
					sb.append(") values (");
						sb.append("  '1");						
						sb.append("','"+aryParams[0]);
						sb.append("','"+aryParams[1]);
						sb.append("','"+idCarga);
						sb.append("','"+BeeUtils.GetDataDBPonto(new Date()));
						sb.append("','"+BeeUtils.formataValorDecimalPonto(informado));
						sb.append("','"+BeeUtils.formataValorDecimalPonto(aryParams[2]));
						sb.append("','A");
						sb.append("','"+BeeUtils.getParamEmpresaStr("ID_VENDEDOR",db_r3Att));
					sb.append("')");

					BeeUtils.execSQL(db_r3,sb);
				}
			}else {
				sb.delete(0,sb.toString().length());			
				sb.append(" delete from CARGA_FECHAMENTO_MOBILE"+
							" where id_carga = "+idCarga+" and  id_documento = "+aryParams[1]+""+
							" and  fl_tipo = '"+aryParams[0]+"'");
				
				BeeUtils.execSQL(db_r3,sb);
			}
			
			// Refreshes the total label for the edited type, summed over all of its documents.
			String valor = getValor("",aryParams[0]);
			
			if(aryParams[0].equals("PAG")) {
				txtPagtoInfor.setText(valor);
			}else {
				txtCaixaInfor.setText(valor);
			}
			
		}else {
			// Shown when the lookup cursor is null; nothing is written in that case.
			xutil.showmessage(getActivity(), "Erro", "Houve algum erro ao tentar procurar os dados.");
		}
		
		BeeUtils.closeCursor(c);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Passes the activity to BeeUtils.getObj().setCnt again on each start, as
		// onActivityCreated also does.
		BeeUtils.getObj().setCnt(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_fechamentocargaform, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState, "Fechamento da carga", "", R.drawable.ic_toolbar_fechacarga);
		BeeUtils.getObj().setCnt(getActivity());
		
		Bundle b = getArguments();
		this.xconfig = (xConfig) b.getSerializable("CONFIG");
		extras = b;
		
		// The species, financial totals, boxes, parameters and the second copy of MENSAGEM are
		// read from this user database, while the closing rows are kept in db_r3.
		db_r3Att = BeeDB.getDB3_user();
		db_r3    = BeeDB.getDB3();
				
		lista 		= (LinearLayout)findViewById(R.id.linearLayout);
		btnEncerrar = (Button)findViewById(R.id.btnEncerrar);
		// The handler tells the buttons apart by these ids. Both start disabled until montaTela
		// decides whether the load is open or closed.
		btnEncerrar.setId(1);
		btnEncerrar.setOnClickListener(handler);
		btnEncerrar.setEnabled(false);
		
		btnImprimir = (Button)findViewById(R.id.btnImprimir);
		btnImprimir.setId(2);
		btnImprimir.setOnClickListener(handler);
		btnImprimir.setEnabled(false);
		
		int idEmpresa = BeeUtils.getParamLocalInt("ID_EMPRESA", db_r3);
		// Must be read before montaTela, which uses it to choose how to detect the closed state.
		bolFechaCargaGerarDoc=BeeUtils.getParamEmpresaBol("FL_MOB_FECHACARGA_GERAR_DOC", "S", db_r3Att, idEmpresa);
		
		montaTela();
	}
	
	/**
	 * Rebuilds the whole screen from the databases. It reloads idCarga, settles the closed state,
	 * then draws the payment and box tables and sets the informed totals.
	 */
	public void montaTela(){
		lista.removeAllViews();
		txtPagtoInfor = BeeComponentes.Label("","C",1);
		txtCaixaInfor = BeeComponentes.Label("","C",1);
		
		BeeTables tb = new BeeTables(getActivity());	
		tb.addCorFundo(getResources().getColor(R.color.corFundoColuna8));
		// The load id is read again on every redraw, so the queries below always follow the
		// current parameter value.
		idCarga = BeeUtils.getParamEmpresaStr("ID_CARGA_ATUAL",db_r3Att);
		tb.addColuna(BeeComponentes.Titulo("Fechamento de Carga - Carga: "+idCarga,1),0);
		tb.addColTabela();
		lista.addView(tb.getTable());
				
		if(!bolEncerrado) {
			sb.delete(0,sb.toString().length());		
			// Document mode treats the load as closed when the document flag is S; otherwise it is
			// closed when the first closing row of the load has status E.
			if(bolFechaCargaGerarDoc) {
				sb.append("select FL_MOB_FECHACARGA_GERAR_DOC from CARGA_FECHAMENTO_DOC");
				c = BeeUtils.getCursor(sb, db_r3);
				bolEncerrado=BeeUtils.getCursorStr(c,"FL_MOB_FECHACARGA_GERAR_DOC").equals("S");
			}else {
				sb.append("select FL_STATUS from CARGA_FECHAMENTO_MOBILE cfm where cfm.id_carga = "+idCarga);
				c = BeeUtils.getCursor(sb, db_r3);
				bolEncerrado=BeeUtils.getCursorStr(c,"FL_STATUS").equals("E");
			}
			BeeUtils.closeCursor(c);
		}
		
		// Printing is allowed only after the load is closed.
		btnImprimir.setEnabled(bolEncerrado);
		
		/**Valor a ser enviado*/
		BeeTables tbEnviar = new BeeTables(getActivity());
		tbEnviar.addCorFundo(getResources().getColor(R.color.corFundoColuna8));
		tbEnviar.addColuna(BeeComponentes.Label("Valores a serem enviados","L",1,0,10,0,0,0),3);
		tbEnviar.addColTabela();
		/**titulo das colunas*/
		tbEnviar.addCorFundo(getResources().getColor(R.color.corFundoColuna));
		tbEnviar.addColuna(BeeComponentes.Label("Forma de pagamento","L",1,0,10,0,0,0),0);
		tbEnviar.addColuna(BeeComponentes.Label("Total","R",1,0,0,0,10,0),0);
		tbEnviar.addColuna(BeeComponentes.Label("Valor","R",1,0,0,0,10,0),0);
		tbEnviar.addColTabela();		
		
		int rowCount = 0;
		float TotalDoc = 0;
		sb.delete(0,sb.toString().length());		
		sb.append(" select * from especie e"+
				" left join CARGA_FECHAMENTO_FINANCEIRO cf on (e.codigo = cf.id_forma_pagto and cf.id_carga = '"+idCarga+"') ");
		c = BeeUtils.getCursor(sb,db_r3Att);
		if (c != null){
			
			String vltotal = null;
			String valor  =	null;
			while (!c.isAfterLast()){	
				
				rowCount = rowCount + 1;
				// Rows alternate background colours: even row numbers use the Impar colour and odd
				// ones the Par colour.
				if (rowCount % 2 == 0) {
					tbEnviar.addCorFundo(getResources().getColor(R.color.corLinhaListaRegistroImpar));
				} else {
					tbEnviar.addCorFundo(getResources().getColor(R.color.corLinhaListaRegistroPar));
				}

				valor = BeeUtils.formataNumero(BeeUtils.getCursorFloat(c,"VL_TOTAL").floatValue());
				// vltotal is settled on the first row only. It becomes that row's VL_RECEBIDO when
				// its VL_TOTAL is not null, otherwise 0,00, and later rows reuse it.
				if(c.getString(c.getColumnIndex("VL_TOTAL")) != null && vltotal == null) {
					vltotal = BeeUtils.formataNumero(BeeUtils.getCursorFloat(c,"VL_RECEBIDO").floatValue());
				}
				
				if(vltotal == null)
					vltotal = "0,00";
				
				
				// Tag in the form TYPE|ID|0TOTAL, read back by the focus handler; for example, an
				// empty total gives PAG|7|0, so aryParams[2] is "0".
				strParams = "PAG|"+BeeUtils.getCursorStr(c,"CODIGO")+"|0"+valor;
				
				
				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 15, 0);
				
				EditText edt = BeeComponentes.edit(getValor(BeeUtils.getCursorStr(c,"CODIGO"), "PAG"),strParams,rowCount ,"R","N",handleEdit,0,0,10,0);
				edt.setLayoutParams(layoutParams);
				
				/**linhas da tabela*/
				tbEnviar.addColuna(BeeComponentes.Texto(BeeUtils.getCursorStr(c,"CODIGO")+" - "+BeeUtils.getCursorStr(c,"DESCRICAO"),"L",10,0,0,0),0);
				// Rows whose description contains CARTEIRA show and add vltotal; every other row
				// shows and adds its own VL_TOTAL.
				if(BeeUtils.getCursorStr(c,"DESCRICAO").contains("CARTEIRA")) {
					tbEnviar.addColuna(BeeComponentes.Texto(vltotal,"R",0,0,10,0),0);
				}else {
					tbEnviar.addColuna(BeeComponentes.Texto(valor,"R",0,0,10,0),0);
				}
				tbEnviar.addColuna(edt,0);
				tbEnviar.addColTabela();
				
				if(!valor.equals("")) {
					if(BeeUtils.getCursorStr(c,"DESCRICAO").contains("CARTEIRA")) {
						TotalDoc += BeeUtils.stringToFloat(vltotal);
					}else {
						TotalDoc += BeeUtils.stringToFloat(valor);
					}
				}
				
				// The close button is enabled only from inside this loop. With no species rows it
				// keeps its earlier state, which is disabled when the screen is first created.
				btnEncerrar.setEnabled(!bolEncerrado);
				edt.setEnabled(!bolEncerrado);
				edt.setFocusable(!bolEncerrado);
				c.moveToNext();
			 }
		}
		BeeUtils.closeCursor(c);
		/**linha da despesas*/
		rowCount = rowCount + 1;
		if (rowCount % 2 == 0) {
			tbEnviar.addCorFundo(getResources().getColor(R.color.corLinhaListaRegistroImpar));
		} else {
			tbEnviar.addCorFundo(getResources().getColor(R.color.corLinhaListaRegistroPar));
		}
		// Fixed expenses row with document id 0 and a total of 0. It has no species record, so its
		// values exist only in CARGA_FECHAMENTO_MOBILE.
		EditText edt = BeeComponentes.edit(getValor("0", "PAG"),"PAG|0|0" ,rowCount ,"R","N",handleEdit);
		tbEnviar.addColuna(BeeComponentes.Texto("0 - DESPESAS","L",10,0,0,0),0);
		tbEnviar.addColuna(BeeComponentes.Texto("0","R",0,0,10,0),0);
		tbEnviar.addColuna(edt,0);
		tbEnviar.addColTabela();
		/**Totalizar Pago*/
		tbEnviar.addCorFundo(getResources().getColor(R.color.corFundoColuna));
		tbEnviar.addColuna(BeeComponentes.Label("TOTAL:","R",1),0);
		tbEnviar.addColuna(BeeComponentes.Label(BeeUtils.formataNumero(TotalDoc),"R",1,0,0,0,10,0),0);
		tbEnviar.addColuna(txtPagtoInfor,0);
		tbEnviar.addColTabela();
		edt.setEnabled(!bolEncerrado);
		edt.setFocusable(!bolEncerrado);
		
		lista.addView(tbEnviar.getTable());
		/**controle de caixa*/
		BeeTables tbCaixa = new BeeTables(getActivity());
		tbCaixa.addCorFundo(getResources().getColor(R.color.corFundoColuna8));
		tbCaixa.addColuna(BeeComponentes.Label("Controle de caixas ","L",1,0,10,0,0,0),3);
		tbCaixa.addColTabela();
		/**titulo das colunas*/
		tbCaixa.addCorFundo(getResources().getColor(R.color.corFundoColuna));
		tbCaixa.addColuna(BeeComponentes.Label("Caixa","L",1,0,10,0,0,0),0);
		tbCaixa.addColuna(BeeComponentes.Label("Qtde.","R",1,0,0,0,10,0),0);
		tbCaixa.addColuna(BeeComponentes.Label("Enviar","R",1,0,0,0,10,0),0);
		tbCaixa.addColTabela();

		rowCount = 0;
		sb.delete(0,sb.toString().length());		
		sb.append(" select ID_CAIXA, DS_CAIXA, QT_CAIXA from CARGA_FECHAMENTO_CAIXAS cc where cc.id_carga = "+idCarga);
		c = BeeUtils.getCursor(sb,db_r3Att);
		int QtdCaixaEnviar=0;
		if (c != null){
			while (!c.isAfterLast()){	
				rowCount = rowCount + 1;
				if (rowCount % 2 == 0){
					tbCaixa.addCorFundo(getResources().getColor(R.color.corLinhaListaRegistroImpar));
				}else{
					tbCaixa.addCorFundo(getResources().getColor(R.color.corLinhaListaRegistroPar));
				}
								
				// Box rows use type CAX with the box quantity as the total, so gravarFechamento
				// stores the quantity in QT_TOTAL.
				strParams = "CAX|"+BeeUtils.getCursorStr(c,"ID_CAIXA")+"|0"+BeeUtils.getCursorStr(c,"QT_CAIXA");
				
				edt = BeeComponentes.edit(getValor(BeeUtils.getCursorStr(c,"ID_CAIXA"), "CAX"),strParams,rowCount,"R","I",handleEdit);
				
				/**linhas da tabela*/
				tbCaixa.addColuna(BeeComponentes.Texto(BeeUtils.getCursorStr(c,"ID_CAIXA")+" - "+BeeUtils.getCursorStr(c,"DS_CAIXA"),"L",10,0,0,0),0);
				tbCaixa.addColuna(BeeComponentes.Texto(String.valueOf(BeeUtils.getCursorInt(c,"QT_CAIXA")),"R",0,0,10,0),0);
				tbCaixa.addColuna(edt,0);
				tbCaixa.addColTabela();

				// Adds up the expected box quantities for the TOTAL row; the informed quantities
				// are shown separately in txtCaixaInfor.
				QtdCaixaEnviar += BeeUtils.getCursorInt(c, "QT_CAIXA");
				
				edt.setEnabled(!bolEncerrado);
				edt.setFocusable(!bolEncerrado);
				
				c.moveToNext();
			 }
		}
		BeeUtils.closeCursor(c);
		
		tbCaixa.addCorFundo(getResources().getColor(R.color.corFundoColuna));
		tbCaixa.addColuna(BeeComponentes.Label("TOTAL:","R",1),0);
		tbCaixa.addColuna(BeeComponentes.Label(String.valueOf(QtdCaixaEnviar),"R",1,0,0,0,10,0),0);
		tbCaixa.addColuna(txtCaixaInfor,0);
		tbCaixa.addColTabela();

		// These labels were recreated at the start of montaTela, so they are filled here from the
		// stored rows; gravarFechamento updates them after each later edit.
		txtPagtoInfor.setText(getValor("", "PAG"));
		txtCaixaInfor.setText(getValor("", "CAX"));
		
		lista.addView(tbCaixa.getTable());
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
		
}
