package bee.mobile.form.cadastro;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import bee.mobile.R;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import bee.mobile.utils.listscroll.model.ModeloItemVendaCad;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

public class PedidoCadForm extends BeeFragmentVendaCad {
	
	Bundle extras;
	private String strFiltroOrdem;
	String strParams;

	double nTotal, nTotalCusto, nValorTotal, nDescPercDoc, nDescVlrDoc, nDescPercTotal, nDescVlrTotal, nAcreVlrTotal, nValorLiquido;
	double cFrete;
	float nQuant, nTotalFrete, nQtDevolvido;
	private boolean configuracaoFlex;
	double totalDiferenca;
	private boolean TipoDocSel;
	boolean mUsarCredito;
	String cCodigoNovo, cPedidoExt;
	private String cUnidadeItem;
	private int cCodigoItem;

	int opcaoSelecionada, nUnidadeItens;
	
	Doc cTipoDoc; boolean bolAnexoItemRelatorio;
	Especie cEspecie;
	Condicao cCondicao;
	
	Switch swtNeoGrid;
	TextView lblTotalItens, lblNrNota;
	private Button btnEmpresas;
	Button btnTipoDocto, btnDataEntrega;
	EditText txtObservacao, txtNota, txtComissao, txtFlex, txtDescontoBoleto;
	ArrayList<Especie> aEspecie;
	ArrayList<String> aItemPed;
	private TextWatcherPedido watcherObservacao, watcherNota, watcherComissao, watcherFlex, watcherDescontoBoleto;
	
	SQLiteDatabase db_r3;
	SQLiteDatabase db_r3Att;
	
	/**
	 * Reloads an existing order from PEDIDO/PEDIDOITEM into the form, the item list and the HTML
	 * print rows in aItemPed. Totals and discounts are zeroed first, so a non-integer cCodigoNovo
	 * leaves an empty form with zero totals.
	 */
	public void AbrePedido()
	{
		
		nTotal=0;
		nTotalCusto=0;
		
		verificaBloqImpressao();

		desabilitaCampo();
		nValorTotal=0;
		aItemPed.clear();

		nDescPercTotal=0;
		nDescVlrTotal=0;
		nAcreVlrTotal=0;
		nValorLiquido=0;
		
		
		readConfigOrder();

		
		// cCodigoNovo is concatenated straight into the SQL below, so only integer codes are
		// allowed through to the query.
		if (!BeeUtils.verificaSeInteiro(cCodigoNovo)) {
			return;
		}
		
		//Recupera o cabeçalho do pedido
		String sqlCAB = "select * from PEDIDO where pedido="+cCodigoNovo;
		Cursor cCAB = db_r3.rawQuery(sqlCAB,null);

		// The loop runs at most once, since it ends in an unconditional break. moveToFirst inside
		// it selects the single header row. A cursor with no rows skips the header entirely, and
		// cTipoDoc, cCondicao and the discount fields keep their prior values.
		while (!cCAB.isAfterLast()) {
			cCAB.moveToFirst();
			
			final String cODXPedidoEsp = cCAB.getString(cCAB.getColumnIndex("ESPECIE"));
			
			for (int i=0; i<aEspecie.size(); i++){
				if (cODXPedidoEsp.equals(aEspecie.get(i).codigo)) {
					cEspecie = aEspecie.get(i);
					break;
				}
			}
				
			setEspecie();
			btnDataEntrega.setText(cCAB.getString(cCAB.getColumnIndex("DATAENTREGA")));
			// Each text watcher is disabled while its field is filled from the database, so
			// loading a value does not count as a user edit. The watcher is re-enabled right
			// after.
			watcherObservacao.setDisabled(true);
			txtObservacao.setText(cCAB.getString(cCAB.getColumnIndex("OBSV1")));
			watcherObservacao.setDisabled(false);
			watcherNota.setDisabled(true);
			txtNota.setText(cCAB.getString(cCAB.getColumnIndex("NRNOTA")));
			watcherNota.setDisabled(false);
			watcherComissao.setDisabled(true);
			txtComissao.setText(BeeUtils.floatToString(cCAB.getFloat(cCAB.getColumnIndex("PE_COMISSAO"))));
			watcherComissao.setDisabled(false);
			watcherFlex.setDisabled(true);
			txtFlex.setText(BeeUtils.floatToString(cCAB.getFloat(cCAB.getColumnIndex("PE_FLEX_BONIFICACAO"))));
			watcherFlex.setDisabled(false);
			watcherDescontoBoleto.setDisabled(true);
			txtDescontoBoleto.setText(BeeUtils.floatToString(cCAB.getFloat(cCAB.getColumnIndex("VL_DESCONTO_BOLETO"))));
			watcherDescontoBoleto.setDisabled(false);

      //recupera o codigo e descricao
			cTipoDoc.descricao = cCAB.getString(cCAB.getColumnIndex("TIPOPED"));
			cTipoDoc.docTipo = cCAB.getString(cCAB.getColumnIndex("FLTIPOPED"));
			mUsarCredito = "S".equals(cCAB.getString(cCAB.getColumnIndex("FL_CREDITO")));
			swtNeoGrid.setChecked("S".equals(cCAB.getString(cCAB.getColumnIndex("FL_NEOGRID"))));
			
			// For a TRC order tied to a numeric external order (cPedidoExt > 0), the selected
			// option is forced to 4. The document description comes from empresa_doc when a
			// non-empty one is found there.
			if(cTipoDoc.docTipo.equals("TRC") && BeeUtils.verificaSeInteiroERetorna(cPedidoExt) > 0){
				Cursor dadosEmpresa = BeeUtils.getCursor("select DS_DESCRICAO from empresa_doc where fl_doc = '" + cTipoDoc.docTipo + "' ", db_r3Att);
				opcaoSelecionada = 4;
				String descricaoDoc = BeeUtils.getCursorStr(dadosEmpresa, "DS_DESCRICAO");
				if(dadosEmpresa != null && !"".equals(descricaoDoc)){
					cTipoDoc.descricao = descricaoDoc;
					dadosEmpresa.close();
				}
			}else{
				opcaoSelecionada = BeeUtils.getCursorInt(cCAB, "OPCAOSELECIONADA");
			}

      //atribui descricao ao botao 
            if (cCAB.getString(cCAB.getColumnIndex("TIPOPED")).length()>20) 
            	btnTipoDocto.setText(cCAB.getString(cCAB.getColumnIndex("TIPOPED")).substring(0,20));
            else
            	btnTipoDocto.setText(cCAB.getString(cCAB.getColumnIndex("TIPOPED")));

            btnTipoDocto.setTag(cCAB.getString(cCAB.getColumnIndex("TIPOPED")));	
            // This overwrites any description taken from empresa_doc above. The button text is
            // capped at 20 characters, but the full TIPOPED stays in the tag and in cTipoDoc.
            cTipoDoc.descricao = cCAB.getString(cCAB.getColumnIndex("TIPOPED"));
            TipoDocSel = true;
						// The comparison uses the possibly truncated button text, so it only
						// matches when TIPOPED is exactly this label.
						if (btnTipoDocto.getText().equals("ORDEM DE SERVICO"))
							lblNrNota.setText("Equip: ");
						else
							lblNrNota.setText("Nota: ");			
			
			nDescPercDoc = cCAB.getFloat(cCAB.getColumnIndex("PERCDESC_DOC"));
			nDescVlrDoc = cCAB.getFloat(cCAB.getColumnIndex("VLRDESC_DOC"));
			nDescPercTotal = cCAB.getFloat(cCAB.getColumnIndex("PERCDESC"));
			nDescVlrTotal = cCAB.getFloat(cCAB.getColumnIndex("VLRDESC"));
			
			// Older headers may store the discount only in the total fields. When both
			// document-level fields are zero, the total discount is used as the document discount.
			if (nDescPercTotal>0 && nDescVlrTotal>0 && nDescPercDoc==0 && nDescVlrDoc==0) {
				nDescPercDoc = nDescPercTotal;
				nDescVlrDoc = nDescVlrTotal;
			}
			
			nAcreVlrTotal = cCAB.getFloat(cCAB.getColumnIndex("VLRACRE"));
			nValorLiquido = cCAB.getFloat(cCAB.getColumnIndex("VLRLIQUIDO"));
			cFrete = cCAB.getFloat(cCAB.getColumnIndex("VLRFRETE"));
			
			ShowParticipante();
			
			carregaEspecie(cCAB.getString(cCAB.getColumnIndex("ESPECIE")));
			setEspecie();
			
			carregaCondicao(cCAB.getString(cCAB.getColumnIndex("CONDICAO")));
			setCondicao();
			
			carregaStatusPersonalizado(cCAB.getInt(cCAB.getColumnIndex("ID_DOCUMENTOSTATUS")));
			setStatusPersonalizado();
			
			break;
		}
		
		cCAB.close();
		
		nQuant=0;
		nTotalFrete=0;
		// This local counter shadows the field of the same name. It is copied into the field only
		// at the end of the method, so the early return in the freight branch leaves the field
		// unchanged.
		int nUnidadeItens=0;
		//Recupera os itens do pedido
    	final String sql = "select * from PEDIDOITEM where pedido="+cCodigoNovo+(cTipoDoc.doc.equals("OSE") ? " and FL_STATUS = 'A'" : "")+strFiltroOrdem;
		Cursor cR3 = db_r3.rawQuery(sql,null);
		
		btnTipoDocto.setEnabled(true);
		btnEmpresas.setEnabled(true);
		reinicializaLista();
		totalDiferenca = 0;
		
		cR3.moveToFirst();
		while (!cR3.isAfterLast()) {
			// Any item present locks the document-type and company selectors, because they stay
			// disabled once an item row is read.
			desabilitaCampoTipoDocto();
			btnEmpresas.setEnabled(false);
			nUnidadeItens++;
			
			Float cVALOR = cR3.getFloat(cR3.getColumnIndex("VALOR"));
			Float cVLRDESC = cR3.getFloat(cR3.getColumnIndex("VLRDESC"));
			// The unit price shown on the print is the value before the item discount. For
			// example, VALOR 9.00 plus VLRDESC 1.00 gives 10.00.
			Float cVALORCCDESC = cVALOR + cVLRDESC;
			
			// Trailing spaces pad the description so the fixed-width TT cell keeps a minimum
			// width.
			String cDescricaoProduto = BeeUtils.getDescricaoItem(cR3)+	"                                        ";
			String cQTDEPed = BeeUtils.formataNumeroVendaQtde(cR3.getFloat(cR3.getColumnIndex("QTDE")));
			String cCODPed = cR3.getString(cR3.getColumnIndex("CODIGO"));
			String cVALORPed = BeeUtils.formataNumeroVendaValor(cVALORCCDESC);
			String cVLRDESCPed = BeeUtils.formataNumeroVendaValor(cR3.getFloat(cR3.getColumnIndex("VLRDESC")));
			String cTOTALPed = BeeUtils.formataNumeroVendaValor(cR3.getFloat(cR3.getColumnIndex("VALOR"))*cR3.getFloat(cR3.getColumnIndex("QTDE")));
			String cUNIDADE = cR3.getString(cR3.getColumnIndex("UNIDADE"));
			
			//Monta as linhas HTML para imprimir o pedido
			aItemPed.add("<TR>");
			if(bolAnexoItemRelatorio){
				// An image failure is only logged. The row keeps its other cells but has no image
				// cell, so its column count differs from rows that have one.
				try{
					byte [] cITEMIMAGEMBYTE = BeeUtils.showImagem(Integer.parseInt(cCODPed));
					if(cITEMIMAGEMBYTE != null){
						Bitmap bitmap = BeeUtils.decodeSampledBitmapFromResource(cITEMIMAGEMBYTE, 100, 100);
						ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayBitmapStream);
						byte[] b = byteArrayBitmapStream.toByteArray();
						byte[] base64ImagesBytes = Base64.encodeBase64(b);
						String base64Images = new String(base64ImagesBytes);

						aItemPed.add("<TD ALIGN=CENTER><IMG STYLE='WIDTH: 48px; HEIGHT: 48px' SRC=\"data:image/jpeg;base64, "+ base64Images +"\"></TD>");
					}else{
						aItemPed.add("<TD ALIGN=CENTER><IMG STYLE='WIDTH: 48px; HEIGHT: 48px' SRC='data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAANSURBVBhXY/j///9/AAn7A/0FQ0XKAAAAAElFTkSuQmCC'></TD>");
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			aItemPed.add("<TD ALIGN=LEFT class=codigo><TT>"+BeeUtils.lpad(cCODPed, "0", 5)+"</TD></TT>");
			aItemPed.add("<TD ALIGN=LEFT class=produto><TT>" + (cDescricaoProduto) + "</TD></TT>");
			aItemPed.add("<TD ALIGN=CENTER><TT>" + cUNIDADE + "</TD></TT>");
			aItemPed.add("<TD ALIGN=RIGHT><TT>" + (cQTDEPed) + "</TD></TT>");
			aItemPed.add("<TD ALIGN=RIGHT><TT>" + (cVALORPed) + "</TD></TT>");
			aItemPed.add("<TD ALIGN=RIGHT><TT>" + (cVLRDESCPed) + "</TD></TT>");
			aItemPed.add("<TD ALIGN=RIGHT><TT>" + (cTOTALPed) + "</TD></TT>");
			aItemPed.add("</TR>");
			
			cCodigoItem = BeeUtils.verificaSeInteiroERetorna(cR3.getString(cR3.getColumnIndex("CODIGO")));
			cUnidadeItem = cR3.getString(cR3.getColumnIndex("UNIDADE"));
			String sqlPROD = "select * from produtos where codigo = " + cCodigoItem;
			Cursor cProd = BeeUtils.getCursor(sqlPROD, db_r3Att);
			
			//adiciona item ao listview
			strParams = 
					BeeUtils.getCursorStr(cR3, "DESCRICAO") +
					'|' + BeeUtils.getCursorStr(cR3, "ID_LOCALESTOQUE") + 
					'|' + BeeUtils.getCursorStr(cR3, "ID_ITEMGRADE") + 
					'|' + BeeUtils.getCursorStr(cR3, "ID_PEDIDOITEM") +
					'|' + BeeUtils.getCursorFloat(cR3, "QT_DEVOLVIDO") +
					'|' + BeeUtils.getCursorInt(cR3, "QTDE") +
					'|' + BeeUtils.getCursorInt(cR3, "SALDO") +
					'|' + BeeUtils.getCursorStr(cR3, "FL_TROCA") +
					'|' + BeeUtils.getCursorInt(cR3, "ID_PEDIDO_ITEM_ORIGEM") +
					'|' + BeeUtils.getCursorStr(cProd, "ID_ITEM_CATEGORIA") +
					'|' + BeeUtils.getCursorStr(cR3, "UNIDADE") + 
					'|' + BeeUtils.getCursorStr(cR3, "ID_ITEMSERIAL") +
					'|' + BeeUtils.getCursorStr(cR3, "ID_CODIGOBARRAS_SERIAL") +
					'|' + BeeUtils.getCursorStr(cR3, "ID_TABELAPRECO");
			
			// The "|FINAL" sentinel ends the pipe-separated parameter string. The field order
			// above is positional and must match what ModeloItemVendaCad parses.
			strParams = strParams + "|FINAL";
					
			nQtDevolvido = BeeUtils.getCursorFloat(cR3, "QT_DEVOLVIDO");
			
			int id_produto = BeeUtils.getCursorInt(cR3, "CODIGO");
			Drawable imagem = getResources().getDrawable(R.drawable.ic_itemlist_semimagem);
			final ModeloItemVendaCad modeloItem = new ModeloItemVendaCad(strParams, id_produto,
					(BeeUtils.verificaVazio(BeeUtils.getCursorStr(cR3, "DESCRICAOGRADE")) ? BeeUtils.getCursorStr(cR3, "DESCRICAO") : BeeUtils.getCursorStr(cR3, "DESCRICAOGRADE")),
					BeeUtils.getCursorStr(cR3, "UNIDADE"),
					BeeUtils.getCursorFloat(cR3, "QTDE"),
					BeeUtils.getCursorFloat(cR3, "VALOR"),
					(BeeUtils.getCursorFloat(cR3, "VALOR") * BeeUtils.getCursorFloat(cR3, "QTDE")),
					imagem,
					BeeUtils.getCursorFloat(cR3, "PE_DEVOLUCAO_REAL"), 
					BeeUtils.getCursorFloat(cR3, "PE_DEVOLUCAO_30"), 
					BeeUtils.getCursorFloat(cR3, "PE_DEVOLUCAO_60"));
			
			mModel.add(modeloItem);
			
			// The image loads asynchronously. The callback updates the item already added to
			// mModel and refreshes the list, so rows first show the placeholder drawable.
			BeeUtils.showImagemAsync(id_produto, getActivity(), new BeeUtils.ImagemCallback(){
				@Override
				public void onImagemCarregada(ImageView imageView) {
					if(imageView != null){
						modeloItem.setImage(imageView.getDrawable());
						PedidoCadForm.this.notifyDataSetChanged();
					}
				}
			});
			
			
			//atualiza componente que verifica o frete
			utilizaFrete();
			
			nQuant += cR3.getFloat(cR3.getColumnIndex("QTDE"));
			
			float nFrete = cR3.getFloat(cR3.getColumnIndex("VLRFRETE"));
			this.nTotalFrete += nFrete;
			
			// The order total includes each item's freight, e.g. 2 x 5.00 + 1.50 freight = 11.50.
			this.nTotal+= (double) (cR3.getFloat(cR3.getColumnIndex("VALOR"))*cR3.getFloat(cR3.getColumnIndex("QTDE"))) + nFrete;
			
			this.nTotalCusto += BeeUtils.getCursorFloat(cProd, "CUSTO") * BeeUtils.getCursorFloat(cR3, "QTDE");
			
			if (cProd!=null) cProd.close();
			
			// This reads the option from the launching extras, not from opcaoSelecionada set
			// above. A trade item under option 4 locks species and payment term.
			if(BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA").intValue() == 4 && BeeUtils.getCursorStr(cR3, "FL_TROCA").equals("S")){
				habilitaEspecie(false);
				habilitaPrazo(false);
			}
			
			if(configuracaoFlex){
				// The flex difference sums the rounded sale value minus the rounded normal value
				// for each item. For example, 3 x 10.50 against 3 x 10.00 adds 1.50.
				double vlrNormal = BeeUtils.arredonda(cR3.getFloat(cR3.getColumnIndex("VLRNORMAL")) * cR3.getFloat(cR3.getColumnIndex("QTDE")));
				double vlrVenda = BeeUtils.arredonda(BeeUtils.arredonda(cR3.getFloat(cR3.getColumnIndex("VALOR")) * cR3.getFloat(cR3.getColumnIndex("QTDE"))) - vlrNormal);
				totalDiferenca += vlrVenda; 
			}
			
			cR3.moveToNext();
		}

		//verifico se o total dos produtos multiplicados pelo % de desconto 
		//deve gerar um campo de texto para desconto no boleto bancario
		if(totalDiferenca != 0 && BeeTnc.isLkmDistribuidora())
			possuiVendaFlex();
		
		// When no item carries freight, the header's VLRFRETE_ITEM is used instead. Only when the
		// items do carry freight is the order saved again.
		if(nTotalFrete == 0)
		{
			final String sqlPEDIDO = "select VLRFRETE_ITEM from PEDIDO where PEDIDO="+cCodigoNovo;
			try
			{
				Cursor cPEDIDO = db_r3.rawQuery(sqlPEDIDO,null);
				
				while (!cPEDIDO.isAfterLast()) {
					cPEDIDO.moveToFirst();
					nTotalFrete = cPEDIDO.getFloat(cPEDIDO.getColumnIndex("VLRFRETE_ITEM"));
					break;
				}
				if (cPEDIDO!=null) cPEDIDO.close();
			}catch(Exception e)
			{
				e.printStackTrace();
				BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível abrir a venda.", e);
				// Returning here skips the totals, the discount recalculation and the closing of
				// cR3.
				return;
			}
		}
		else
		{
			SalvaPedido(true);
		}
		
		lblTotalItens.setText("Itens: " + BeeUtils.formataNumeroVendaQtde(nQuant) + "/" + nUnidadeItens + " - " + BeeUtils.formataNumeroVendaValor(Double.valueOf(this.nTotal)) + 
				(this.nTotalFrete > 0? "\nFrete: " + 
						BeeUtils.formataNumeroVendaValor(this.nTotalFrete) : "" ));

		nValorTotal = this.nTotal; 
		
		if (nDescVlrDoc>0 && nValorTotal>0) {
			// The document discount percentage is recomputed against the reloaded total. For
			// example, 15.00 off 300.00 gives 5%.
			nDescPercDoc = (nDescVlrDoc / nValorTotal) * 100;
		}
		
		
		// An automatic condition discount applies only when the order has no saved discount or
		// surcharge and its total is positive.
		if (cCondicao.percDescAutomatico!=null) {
			if (cCondicao.percDescAutomatico>0 && nDescVlrTotal==0 && nAcreVlrTotal==0 && nValorTotal>0) {
				nAcreVlrTotal = 0;
				nDescPercTotal = cCondicao.percDescAutomatico;
			}
		}
		
		// The discount value must be computed before the net value, which depends on it.
		calculaValorDesconto();
		calculaValorLiquido();
		
		ajustaTotalVisivel();

		this.nUnidadeItens = nUnidadeItens;
		cR3.close();
	}

}
