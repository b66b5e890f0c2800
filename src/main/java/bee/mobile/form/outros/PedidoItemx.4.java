package bee.mobile.form.outros;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.text.NumberFormat;
import java.text.ParseException;

public class PedidoItemx extends BeeFragment {

	private static final String DS_PRIORIDADEPERFILDESCONTO_PADRAO = "VNDTPCCLIITEEMP";
	
	private Context cnt;
	private xConfig xconfig;
	private Bundle extras;
	private SQLiteDatabase db_r3Att;
	
	private boolean mPermiteDesconto = false;
	private String cUsouFaixaDesconto = "N";
	private double nDescPerc_PerfilDesconto = -1;
	private double nComissaoAtual = -1;
	private float cValorFrete;
	private String cFreteReadOnly;

	
	private double nValorNormalMetragem;
	private double nValorNormal;
	private double nValorItem;
	private double nValorFrete;
	private double nDescPerc;
	private double nDescVlr;
	private float nQtdeItem;
	private double nValorTotal;
	
	private String mDsPrioridade;
	private boolean isLimiteDescontoTabPreco = false;
	private boolean isLimiteDescontoItem = false;
	private boolean isLimiteDescontoPessoa = false;
	private boolean isLimiteDescontoVendedor = false;
	
	private double mLimitePercentualDescontoFaixaTabPreco = -1;
	private double mLimitePercentualDescontoFaixaItem = -1;
	private double mLimitePercentualDescontoFaixaPessoa = -1;
	private double mLimitePercentualDescontoFaixaVendedor = -1;
	private double nMetragem;
	private double mLimitePercentualDescontoTabPreco = 0;
	private double mLimitePercentualDescontoItem = 0;
	private double mLimitePercentualDescontoPessoa = 0;
	private double mLimitePercentualDescontoVendedor = 0;
	private double mPercentualDescontoJaInformado = 0;
	private String cIdBarraSerial;
	private int cIdItemSerial;
	private boolean mOperacao = false;
	private Button btnValorMetragem = null;
	private Button btnMetragem = null;
	private Button btnValor = null;
	private Button btnDescAtual = null;
	private Button btnValorDescAtual = null;
	private Button btnMenosValor = null;
	private Button btnValorAtual = null;
	private Button btnMaisValor = null;
	private Button btnComissaoAtual = null;
	private Button btnFreteAtual = null;
	private Button btnValorTotalAtual = null;
	private String cTipoDoc;
	
	
	private void atualizaValoresBotoes() {
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setRoundingMode(BeeUtils.getRoundingMode());
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(2);
		NumberFormat nf4 = NumberFormat.getCurrencyInstance();
		nf4.setRoundingMode(BeeUtils.getRoundingMode());
		nf4.setMinimumFractionDigits(0);
		nf4.setMaximumFractionDigits(4);
		
		try {
			// Format then parse rounds each value to the formatter's decimals (4 here, 2 for
			// nDescVlr) with the shared rounding mode, so totals use the same figures the buttons
			// show.
			nDescPerc = nf4.parse(nf4.format((nDescPerc))).doubleValue();
			nDescVlr = nf.parse(nf.format((nDescVlr))).doubleValue();
			nValorItem = nf4.parse(nf4.format((nValorItem))).doubleValue();
			nComissaoAtual = nf4.parse(nf4.format((nComissaoAtual))).doubleValue();
			
			// When freight is read-only nValorFrete is already the line freight; otherwise
			// cValorFrete is per unit and is multiplied by the quantity.
			if("S".equals(cFreteReadOnly))
			{
				nValorTotal = nf4.parse(nf4.format((nValorItem * nQtdeItem) + nValorFrete)).doubleValue();
				btnFreteAtual.setText(BeeUtils.formataNumeroVendaValor(nValorFrete));
				
			} else {
				nValorTotal = nf4.parse(nf4.format((nValorItem * nQtdeItem) + (cValorFrete * nQtdeItem) )).doubleValue();
				btnFreteAtual.setText(BeeUtils.formataNumeroVendaValor((cValorFrete * nQtdeItem)));
			}	
		} catch( ParseException e ) {
			nDescPerc = 0;
			nDescVlr = 0;
			nValorItem = 0;
			nComissaoAtual = 0;
			nValorTotal = 0;
		} 
		
		
		btnValorMetragem.setText(BeeUtils.formataNumeroVendaValor(nValorNormalMetragem));
		btnMetragem.setText(BeeUtils.formataNumeroVendaValor(nMetragem));
		btnValor.setText(BeeUtils.formataNumeroVendaValor(nValorNormal));
		btnDescAtual.setText(BeeUtils.formataNumero4Casas(nDescPerc));
		btnValorDescAtual.setText(BeeUtils.formataNumeroVendaValor(nDescVlr));
		btnValorAtual.setText(BeeUtils.formataNumeroVendaValor(nValorItem));
		btnValorTotalAtual.setText(BeeUtils.formataNumeroVendaValor(nValorTotal));
		btnComissaoAtual.setText(BeeUtils.formataNumeroVendaValor(nComissaoAtual));
		
		// Price buttons are enabled only when discount is allowed.
		btnMaisValor.setEnabled(mPermiteDesconto);
		btnMenosValor.setEnabled(mPermiteDesconto);
		btnValorAtual.setEnabled(mPermiteDesconto);
	
		possuiVendaFlex();
		
	}
	
	private boolean verificaQuantidade() {
		boolean temSerial;
		// An item with a serial id and a barcode serial stands for one unit, so its quantity
		// cannot change.
		temSerial = cIdItemSerial > 0 && !BeeUtils.verificaVazio(cIdBarraSerial);
		
		if (temSerial) {
			mostraMsg("Quantidade", "O item trabalha com serial único, não é possível alterar a quantidade!");
			return false;
		}
		return true;
	}
	
	private void mostraMsg(String titulo, String msg)    {
			
		
		BeeMsg.showMessage(cnt, titulo,  msg);
		
		
		// In operation mode any message also closes the screen with result 0, so callers must not
		// rely on the fragment after a refusal.
		if (mOperacao) {
			setResult(0);
			fragmentoVoltar();
		}
		
	}
	
	
	private void loadPerfilDescontoPrioridade() {
	
		// Loaded once and cached; an empty company parameter falls back to the default priority
		// order.
		if (mDsPrioridade == null) {
			mDsPrioridade = BeeUtils.getParamEmpresaStr("DS_PRIORIDADEPERFILDESCONTO", db_r3Att, BeeUtils.getExtrasInt(extras, "ID_EMPRESA") );
			
			if (BeeUtils.verificaVazio(mDsPrioridade) ) {
				mDsPrioridade = DS_PRIORIDADEPERFILDESCONTO_PADRAO;
			}
		}

	}
	
	/**
	 * Returns true when flex is not configured, the column is absent or the limit is not positive;
	 * false only when the typed total exceeds normal total by more than PE_LIMITE_ACRESCIMO
	 * percent.
	 */
	private boolean verificaAcrescimo(double vlr, boolean mostraMensagem) {
		Cursor cursor = null;
		
		try {
			if (BeeUtils.getParamEmpresaInt("ID_FLEX_CFG", db_r3Att, xconfig.idEmpresa) <= 0) return true;
			
			if (!BeeUtils.campoExiste(db_r3Att, "EMPRESA_CAD", "PE_LIMITE_ACRESCIMO")) return true;
			
			cursor = db_r3Att.rawQuery("SELECT PE_LIMITE_ACRESCIMO FROM EMPRESA_CAD" , null);
			
			if (cursor != null && cursor.moveToFirst()) {
				double pLimiteAcrescimo = cursor.getDouble(cursor.getColumnIndex("PE_LIMITE_ACRESCIMO"));
				
				if (pLimiteAcrescimo > 0) {
					// Here vlr is the line total, so the increase is measured against normal price
					// times quantity, e.g. 110 typed for 2 x 50 gives 10 percent. A zero normal
					// value makes the division infinite.
					double nValorDigit = vlr - (nValorNormal * nQtdeItem);
					
					if (nValorDigit > 0) {
						double nAcrescimo = ((nValorDigit / (nValorNormal * nQtdeItem)) * 100);
						
						if (nAcrescimo > pLimiteAcrescimo) {
							if (mostraMensagem) mostraMsg("Acréscimo", "Acréscimo flex superior ao permitido");
							return false;
						}
					}
					
				}
			}
			
			return true;
		} finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}

	/**
	 * Same rule as verificaAcrescimo, but vlr is a unit price compared with nValorNormal alone.
	 */
	private boolean verificaAcrescimoUnitario(double vlr, boolean mostraMensagem) {
		Cursor cursor = null;
		
		try {
			if (BeeUtils.getParamEmpresaInt("ID_FLEX_CFG", db_r3Att, xconfig.idEmpresa) <= 0) return true;
			
			if (!BeeUtils.campoExiste(db_r3Att, "EMPRESA_CAD", "PE_LIMITE_ACRESCIMO")) return true;
			
			cursor = db_r3Att.rawQuery("SELECT PE_LIMITE_ACRESCIMO FROM EMPRESA_CAD" , null);
			
			if (cursor != null && cursor.moveToFirst()) {
				double pLimiteAcrescimo = cursor.getDouble(cursor.getColumnIndex("PE_LIMITE_ACRESCIMO"));
				
				if (pLimiteAcrescimo > 0) {
					double nValorDigit = vlr - nValorNormal;
					
					if (nValorDigit > 0) {
						double nAcrescimo = ((nValorDigit / nValorNormal) * 100);
						
						if (nAcrescimo > pLimiteAcrescimo) {
							if (mostraMensagem) mostraMsg("Acréscimo", "Acréscimo flex superior ao permitido");
							return false;
						}
					}
					
				}
			}
			
			return true;
		}  finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	private boolean verificaDesconto(double vlr) {
		return verificaDesconto(vlr, true, cUsouFaixaDesconto.equals("S") ? true : false);
		
	}
	
	private boolean verificaDesconto(double vlr, boolean mostraMensagem) {
		return verificaDesconto(vlr, mostraMensagem, cUsouFaixaDesconto.equals("S") ? true : false);
	}
	
	/**
	 * PE_LIMITE_DESCONTO é um percentual de desconto fixo na empresa
	 * */
	private boolean verificaDesconto(double vlr, boolean mostraMensagem, boolean bUsouFaixaDesconto) {
		Cursor cursor = null;
		
		try {
			if (BeeUtils.getParamEmpresaInt("ID_FLEX_CFG", db_r3Att, xconfig.idEmpresa) > 0) {
				if (BeeUtils.campoExiste(db_r3Att, "EMPRESA_CAD", "PE_LIMITE_DESCONTO")) {
					cursor = db_r3Att.rawQuery("SELECT PE_LIMITE_DESCONTO FROM EMPRESA_CAD" , null);
					
					if (cursor != null && cursor.moveToFirst()) {
						double pLimiteDesconto = cursor.getDouble(cursor.getColumnIndex("PE_LIMITE_DESCONTO"));
						
						// A null or empty PE_LIMITE_DESCONTO means no fixed company limit;
						// getDouble alone would read it as 0 and block every discount.
						if (!cursor.isNull(cursor.getColumnIndex("PE_LIMITE_DESCONTO")) && !cursor.getString(cursor.getColumnIndex("PE_LIMITE_DESCONTO")).equals("")) {
							if (pLimiteDesconto >= 0) {
								if (vlr > pLimiteDesconto) {
									if (mostraMensagem) mostraMsg("Desconto", "Desconto flex superior ao permitido");
									return false;
								}
							}
						}
					}
				}
			}
			
			//Controle por perfil/limite de desconto
			boolean bDesconto_Excedeu = false;
			String cLimiteDesconto_Msg = "";
			nDescPerc_PerfilDesconto = -1;
			
			if((isLimiteDescontoVendedor ||
								(isLimiteDescontoTabPreco || isLimiteDescontoPessoa || isLimiteDescontoItem))) {
				
				NumberFormat nf4 = NumberFormat.getCurrencyInstance();
				nf4.setRoundingMode(BeeUtils.getRoundingMode());
				nf4.setMinimumFractionDigits(0);
				nf4.setMaximumFractionDigits(4);
				
				loadPerfilDescontoPrioridade();
				
				try {
					// The new discount is added to the percentage already given on the document
					// and rounded to 4 decimals before comparing, e.g. 3 already plus 2.5 typed
					// gives 5.5 checked against the limit.
					double dDescontoTotal = nf4.parse(nf4.format(mPercentualDescontoJaInformado + vlr)).doubleValue();
					boolean bExecutar = true;
					// Walks five 3-letter codes of mDsPrioridade (offsets 0,3,6,9,12); the first
					// code whose limit flag is set decides the limit and ends the loop. With the
					// default "VNDTPCCLIITEEMP", vendor is checked before table, client and item;
					// "EMP" matches no case. A priority string shorter than 15 characters throws
					// from substring.
					for (int i = -1; ++i <= 4; ) {
	
						switch (mDsPrioridade.substring(i * 3, (i * 3) + 3)) {
							case "VND":
								if (isLimiteDescontoVendedor) {
									nDescPerc_PerfilDesconto = mLimitePercentualDescontoVendedor;
									// A range limit above -1 replaces the profile limit; -1 means
									// no range limit was loaded.
									bDesconto_Excedeu = (dDescontoTotal > (mLimitePercentualDescontoFaixaVendedor > -1 ? mLimitePercentualDescontoFaixaVendedor: nDescPerc_PerfilDesconto));
									cLimiteDesconto_Msg = " no vendedor";
									bExecutar = false;
								}
								break;
								
							case "TPC":
								if (isLimiteDescontoTabPreco) {
									nDescPerc_PerfilDesconto = mLimitePercentualDescontoTabPreco;
									bDesconto_Excedeu = (dDescontoTotal > (mLimitePercentualDescontoFaixaTabPreco > -1 ? mLimitePercentualDescontoFaixaTabPreco : nDescPerc_PerfilDesconto));
									cLimiteDesconto_Msg = " na Tab. de preço";
									bExecutar = false;
								}
								break;
								
							case "CLI":
								if (isLimiteDescontoPessoa) {
									nDescPerc_PerfilDesconto = mLimitePercentualDescontoPessoa;
									bDesconto_Excedeu = (dDescontoTotal > (mLimitePercentualDescontoFaixaPessoa > -1 ? mLimitePercentualDescontoFaixaPessoa : nDescPerc_PerfilDesconto));
									cLimiteDesconto_Msg = " na Pessoa";
									bExecutar = false;
								}
								break;
								
							case "ITE":
								if (isLimiteDescontoItem) {
									nDescPerc_PerfilDesconto = mLimitePercentualDescontoItem;
									bDesconto_Excedeu = (dDescontoTotal > (mLimitePercentualDescontoFaixaItem > -1 ? mLimitePercentualDescontoFaixaItem : nDescPerc_PerfilDesconto));
									cLimiteDesconto_Msg = " no Item";
									bExecutar = false;
								}
								break;
								
							default:
								break;
		
							}
						
						if (!bExecutar) break;
					}
				} catch (ParseException ne) {
					Log.e("verificaDesconto", "Erro ao processar desconto", ne);
				}
			}
			
			// An over-limit discount is only refused when the document type is not "OFE"; cTipoDoc
			// must be set before this runs.
			if (bDesconto_Excedeu && !cTipoDoc.equals("OFE")) {
				if (mostraMensagem) mostraMsg("Desconto", "Desconto superior ao permitido" + (cLimiteDesconto_Msg.trim().equals("")? "" : cLimiteDesconto_Msg) + (mPercentualDescontoJaInformado > 0 ? " (Já informado desconto no documento) " : "")   + "!");
				return false;
			}
		} finally {
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
		
		return true;
	}

	
}
