package bee.mobile.form.outros;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;

/**
 * Fragment for one order item. Its SQL is built by string concatenation of cPedPedido, cItemCodigo
 * and cPedCliente, so those fields must hold plain numeric text.
 */
public class PedidoItemx extends BeeFragment {

	private Bundle extras;
	private LinearLayout LayoutVendaFlex;
	private TextView lblVendaFlex;
	private TextView lblVendaFlexInfo;
	private LinearLayout LayoutUltimaVenda;
	private TextView lblUltimaVendaInfo;
	
	private boolean flSimulacao = false;
	
	// Armazena número do Cliente...
	private String cPedCliente = "";
	private double nValorItem;
	private double nValorNormal;
	private float nQtdeItem;

	private SQLiteDatabase db_r3;
	private SQLiteDatabase db_r3Att;
	private SQLiteDatabase db_r3AttHis;

	private boolean bolUtilizaDescricaoEspecial = false;

	private boolean bolUtilizaDetalhesEstufa = false;
	
	private boolean bolUtilizaGPS = false;

	
	@Override
	public void onStart() {
		super.onStart();
		BeeUtils.getObj().setCnt(getActivity());
		
		boolean opeMenos = BeeUtils.getExtrasBol(extras, "OPE_MENOS");
		boolean opeMais = BeeUtils.getExtrasBol(extras, "OPE_MAIS");
		boolean opeExcluir = BeeUtils.getExtrasBol(extras, "OPE_EXCLUIR");
		// The OPE_MENOS and OPE_MAIS extras take precedence over OPE_EXCLUIR. The panel is hidden
		// and the work is posted 50 ms later, so the operation runs after onStart returns.
		if (opeMenos || opeMais) {
			pnlGeral.setVisibility(View.INVISIBLE);
			handlerOperacao.sendMessageDelayed(new Message(), 50);
		} else if (opeExcluir) {
			pnlGeral.setVisibility(View.INVISIBLE);
			handlerExcluir.sendMessageDelayed(new Message(), 50);
		}
	}
	
	public void InsereDetalhesItem(){
		
		Cursor dbCursor= null;
		
		try {
			
		    // ESTUFADETALHES is matched here on CODIGO, but jaInformadoDetalhesEstufa matches on
		    // ID_ITEM, so the two checks can disagree for the same item.
		    dbCursor = db_r3.rawQuery("select CODIGO from ESTUFADETALHES where PEDIDO="+cPedPedido+" and CODIGO="+ cItemCodigo , null);
		    dbCursor.moveToFirst();
		    ContentValues cv = new ContentValues();
		    cv.put("FL_ATIVO","N");
		    // A row is inserted only when none exists and the flag is set. The flag is set only by
		    // utilizaDetalhesEstufa(), so that method must run first or this never inserts.
		    if ((dbCursor.isAfterLast()==true) && (bolUtilizaDetalhesEstufa==true)){
		    	cv.put("CODIGO",cItemCodigo);
			    cv.put("PEDIDO",cPedPedido);
		    	db_r3.insert("ESTUFADETALHES",null,cv);
		    }
		    dbCursor.close();
		    
		} catch (Exception e) {
			util Util= new util();
			String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			mostraMsg("SQL ERR",tmp.toString());
			Util.SaveErrMensagem(tmp);
		}
	}	
	
	public boolean utilizaGPS(){
		
		Cursor dbCursor= null;
		
		try {
			dbCursor = db_r3Att.rawQuery("select FL_UTILIZA_GPS from EMPRESA_CAD", null);
		    dbCursor.moveToFirst();
		    if ((dbCursor.isAfterLast()==false)) {
		    	// Only the first EMPRESA_CAD row is read. Any value other than "S", including
		    	// null, counts as false.
		    	bolUtilizaGPS = "S".equals(dbCursor.getString(dbCursor.getColumnIndex("FL_UTILIZA_GPS")));
		    	return bolUtilizaGPS;
		     }
	    	return false;
		} catch (Exception e) {
			 util Util= new util();
			 String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			 mostraMsg("SQL ERR",tmp.toString());
			 Util.SaveErrMensagem(tmp);
		 }
		return false;
	}

	public boolean posicaoGPSJaCaptura(){
		
		Cursor dbCursor= null;
		
		try {
			dbCursor = db_r3.rawQuery("select GPSLATITUDE from PEDIDO where pedido = "+cPedPedido, null);
		    dbCursor.moveToFirst();
		    if ((dbCursor.isAfterLast()==false)) {
		    	String vLatitude = dbCursor.getString(dbCursor.getColumnIndex("GPSLATITUDE"));
		    	// A latitude of "" or "0" means no position yet. A null latitude reaches return
		    	// true, because neither equals() matches null.
		    	if (("".equals(vLatitude)) || ("0".equals(vLatitude))) return false;
		    	return true;
		     }
	    	return false;
		} catch (Exception e) {
			 util Util= new util();
			 String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			 mostraMsg("SQL ERR",tmp.toString());
			 Util.SaveErrMensagem(tmp);
		 }
		return false;
	}
	
	public boolean utilizaMetragem(){
		return BeeUtils.getParamEmpresaBol("FL_PED_HABILITA_ALC", "S", db_r3Att, BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
	}		
	
	public boolean utilizaDetalhesEstufa(){
		Cursor dbCursor= null;
		try {
			dbCursor = db_r3Att.rawQuery("select FL_VENDA_ITEM_ESTUFA_DETALHE from EMPRESA_CAD", null);
		    dbCursor.moveToFirst();
		    if ((dbCursor.isAfterLast()==false)) {
		    	bolUtilizaDetalhesEstufa = "S".equals(dbCursor.getString(dbCursor.getColumnIndex("FL_VENDA_ITEM_ESTUFA_DETALHE")));
		    	return bolUtilizaDetalhesEstufa;
		     }
	    	return false;
		} catch (Exception e) {
			 util Util= new util();
			 String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			 mostraMsg("SQL ERR",tmp.toString());
			 Util.SaveErrMensagem(tmp);
		 }
		return false;
	}
	
	public boolean jaInformadoDetalhesEstufa(){
		Cursor dbCursor= null;
		try {
			// The leading "0" keeps the SQL valid when the code is empty, for example "ID_ITEM=0"
			// + "" gives ID_ITEM=0. A code of "15" becomes 015, which SQLite reads as 15.
			dbCursor = db_r3.rawQuery("select CODIGO from ESTUFADETALHES where ID_ITEM=0"+cItemCodigo+" and PEDIDO=0"+cPedPedido, null);
		    dbCursor.moveToFirst();
		    // A row with CODIGO 0 or less counts as not yet informed.
		    if (!dbCursor.isAfterLast() && dbCursor.getInt(dbCursor.getColumnIndex("CODIGO")) > 0) {
		    	return true;
		     }
	    	return false;
		} catch (Exception e) {
			 util Util= new util();
			 String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			 mostraMsg("SQL ERR",tmp.toString());
			 Util.SaveErrMensagem(tmp);
		 }
		return false;
	}	
	
	public boolean utilizaDescricaoEspecial(){
		// Simulation mode never uses the special description, and no query is made.
		if (flSimulacao) return false;
		
		Cursor dbCursor= null;
		try {
			// The "0" prefix is the same guard against an empty item code as above. If no product
			// row is found, false is returned and the cached field keeps its previous value.
			dbCursor = db_r3Att.rawQuery("select FL_DESCRICAOESPECIAL from PRODUTOS where codigo=0"+cItemCodigo, null);
		    dbCursor.moveToFirst();
		    if ((dbCursor.isAfterLast()==false)) {
		    	bolUtilizaDescricaoEspecial = "S".equals(dbCursor.getString(dbCursor.getColumnIndex("FL_DESCRICAOESPECIAL")));
		    	return bolUtilizaDescricaoEspecial;
		    }	    	
		} catch (Exception e) {
			 util Util= new util();
			 String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			 mostraMsg("SQL ERR",tmp.toString());
			 Util.SaveErrMensagem(tmp);
		 }
		return false;
	}

	public void utilizaFrete() {

		Cursor dbCursor = null;

		try {
			dbCursor = db_r3Att.rawQuery(
					"select FL_DOC_UTILIZA_FRETE,FL_DOC_UTILIZA_FRETE_READONLY from EMPRESA_CAD", null);
			dbCursor.moveToFirst();
			if (dbCursor.isAfterLast() == false) {
				cUtilizaFrete = dbCursor.getString(dbCursor.getColumnIndex("FL_DOC_UTILIZA_FRETE"));
				cFreteReadOnly = dbCursor.getString(dbCursor.getColumnIndex("FL_DOC_UTILIZA_FRETE_READONLY"));
			}
			dbCursor.close();
		} catch (Exception e) {
			util Util = new util();
			String tmp = "*** MENSAGEM DE ERRO *** " + e.getMessage();
			mostraMsg("SQL ERR", tmp.toString());
			Util.SaveErrMensagem(tmp);
			// On a query error, no freight button or panel is changed.
			return;
		}
		
		// Read-only freight shows valorFrete and disables all three freight buttons. cUtilizaFrete
		// alone decides whether the panel is shown.
		if ("S".equals(cFreteReadOnly)) {
			cValorFrete = valorFrete;
			btnFreteAtual.setText(BeeUtils.formataNumero(cValorFrete));
			btnMenosFrete.setEnabled(false);
			btnMaisFrete.setEnabled(false);
			btnFreteAtual.setEnabled(false);
		}

		if ("S".equals(cUtilizaFrete)) pnlFrete.setVisibility(View.VISIBLE);
	}

	public void possuiHistoricoVenda(){
		// Without a client the history query would be malformed, so nothing is shown.
		if (cPedCliente == null || cPedCliente.equals("")) return;
		
		Cursor cursor = null;
		try {
			// Only the most recent history row with STATUS 'F' is used, ordered by date then time.
			cursor = db_r3AttHis.rawQuery("select DATA, FATURADO, VALOR, UNIDADE_SIGLA from HISTORICO where CLIENTE="+cPedCliente+" and CODIGO="+cItemCodigo+" and STATUS = 'F' order by DATA desc, HORA desc LIMIT 1", null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				lblUltimaVendaInfo.setText(BeeUtils.numberToDate(BeeUtils.getCursorStr(cursor, "DATA")) + "   "+ 
						BeeUtils.formataNumeroVendaValor(BeeUtils.getCursorFloat(cursor, "FATURADO")) + " " + BeeUtils.getCursorStr(cursor, "UNIDADE_SIGLA") +"   R$"+
						BeeUtils.formataNumeroVendaValor(BeeUtils.getCursorFloat(cursor, "VALOR")));
				LayoutUltimaVenda.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {} finally {
			BeeUtils.closeCursor(cursor);
		}			
	}
	
	public void possuiVendaFlex(){
		// A positive ID_FLEX_CFG computes flex from the current item instead of reading
		// HISTORICO_FLEX. Without it, the table must exist or nothing is done.
		int ID_FLEX_CFG = BeeUtils.getParamEmpresaInt("ID_FLEX_CFG", db_r3Att, xconfig.idEmpresa);
		
		boolean flFlex = (ID_FLEX_CFG > 0) ? true : false;
		if (!flFlex && !BeeUtils.tabelaExiste(db_r3AttHis, "HISTORICO_FLEX")) return;
		
		// A per-client total is queried only in history mode and only when a client is set.
		boolean flConsultaCliente = (!flFlex && cPedCliente != null && !cPedCliente.equals("")) ? true : false;
		Cursor cursor = null;
		boolean possui = false;
		boolean possuiCliente = false;
		boolean possuiItem = false;
		float vlFlexGeral = 0L;
		float vlFlexCliente = 0L;
		float vlFlexItem = 0L;
		try {
			
			if (flFlex) {
				// Each total is rounded before subtracting. For example, price 10.50 against
				// normal 10.00 at quantity 3 gives 31.50 - 30.00 = 1.50.
				double vlVendaNormal = BeeUtils.arredonda(nValorNormal * nQtdeItem);
				double vlVendaFlex = BeeUtils.arredonda(nValorItem * nQtdeItem);
				vlFlexGeral = (float) BeeUtils.arredonda(vlVendaFlex - vlVendaNormal);
				possui = (vlFlexGeral != 0) ? true : false;
			} else {
				String cSQL = "";
				cSQL = "select sum(VL_FLEX) as FLEX from HISTORICO_FLEX %s";

				// The %s slot receives "" for the overall total or a where clause for the filtered
				// totals. sum() over no rows yields null, which is read back as zero.
				cursor = db_r3AttHis.rawQuery(String.format(cSQL, ""), null);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					vlFlexGeral = BeeUtils.getCursorFloat(cursor, "FLEX");
					possui = (vlFlexGeral != 0) ? true : false;
				}
				cursor.close();
				
				if (flConsultaCliente){
					cursor = db_r3AttHis.rawQuery(String.format(cSQL, "where ID_CLIENTE="+cPedCliente), null);
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						vlFlexCliente = BeeUtils.getCursorFloat(cursor, "FLEX");
						possuiCliente = (vlFlexCliente != 0) ? true : false;
					}
					cursor.close();	
				}
				
				cursor = db_r3AttHis.rawQuery(String.format(cSQL, "where ID_ITEM="+cItemCodigo), null);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					vlFlexItem = BeeUtils.getCursorFloat(cursor, "FLEX");
					possuiItem = (vlFlexItem != 0) ? true : false;
				}
				cursor.close();
			}
			
			// The layout is hidden only when every total is zero. A negative total still shows it.
			if (!possui && !possuiCliente && !possuiItem) {
				LayoutVendaFlex.setVisibility(View.GONE);
				return;
			}
			
			String lblFlex;
			String lblFlexVl;
			if (flFlex) {
				lblFlex = "Flex Item";
				lblFlexVl = BeeUtils.formataNumeroVendaValor(vlFlexGeral); 
			} else {
				if (flConsultaCliente) {
					// The label order must match the order of the values joined below.
					lblFlex = "Flex Geral | Flex Cliente | Flex Item";
					lblFlexVl = BeeUtils.formataNumeroVendaValor(vlFlexGeral) + "   |   " +
							BeeUtils.formataNumeroVendaValor(vlFlexCliente) + "   |   " + 
							BeeUtils.formataNumeroVendaValor(vlFlexItem);
				} else {
					lblFlex = "Flex Geral | Flex Item";
					lblFlexVl = BeeUtils.formataNumeroVendaValor(vlFlexGeral) + "  |  " +
							BeeUtils.formataNumeroVendaValor(vlFlexItem);
				}
			}

			lblVendaFlex.setText(lblFlex);
			lblVendaFlexInfo.setText(lblFlexVl);

			LayoutVendaFlex.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
			
		} finally {
			BeeUtils.closeCursor(cursor);
		}
	}

	public boolean PossuiDetalhesEstufa(){
		
		Cursor dbCursor= null;
		
		String FlIdDetalhe ="";
		
		try {
			
		    // An empty result leaves FlIdDetalhe as "", so the method returns false. Only an
		    // FL_ATIVO of "S" counts as having details, and InsereDetalhesItem inserts "N".
		    dbCursor = db_r3.rawQuery("select FL_ATIVO from ESTUFADETALHES where PEDIDO="+cPedPedido+" and CODIGO="+ cItemCodigo  , null);
		    dbCursor.moveToFirst();
		    if (dbCursor.isAfterLast()==false) 
		    	FlIdDetalhe =dbCursor.getString(dbCursor.getColumnIndex("FL_ATIVO")) ;
		    dbCursor.close();
		    return "S".equals(FlIdDetalhe);
		    
		} catch (Exception e) {
			util Util= new util();
			String tmp = "*** MENSAGEM DE ERRO *** "+e.getMessage();
			mostraMsg("SQL ERR",tmp.toString());
			Util.SaveErrMensagem(tmp);
		}		
		return false;
	}	
	
	public void possuiObs(){
		// The observation box is shown only for isSaEletronicos() and never in simulation mode.
		LayoutObservacao.setVisibility((BeeTnc.isSaEletronicos() && !flSimulacao) ? View.VISIBLE : View.GONE);
	}
	
	private LinearLayout pnlGeral = null;
	private LinearLayout LayoutObservacao;

	private LinearLayout pnlFrete = null;
	private Button btnMenosFrete = null;
	private Button btnFreteAtual = null;
	private Button btnMaisFrete = null;

	private float valorFrete;
	
	private String cUtilizaFrete;
	private String cFreteReadOnly;
	private float cValorFrete;

	private String cPedPedido = "";
	private String cItemCodigo;

	private xConfig xconfig;
	
	private Handler handlerOperacao;
	private Handler handlerExcluir;
}
