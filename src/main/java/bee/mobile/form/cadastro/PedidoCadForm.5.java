package bee.mobile.form.cadastro;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import bee.mobile.R;
import bee.mobile.classes.Cliente;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.BeeValidar;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;

/**
 * Cadastro screen for an order or service document (pedido). It validates the form and writes the
 * header row of PEDIDO in the local SQLite base db_r3.
 */
public class PedidoCadForm extends BeeFragmentVendaCad
{
	Context cnt;
	private byte[] byteCli;
	String cCodigoPedido;
	String cCodigoNovo;
	Especie cEspecie;
	Condicao cCondicao;
	Doc cTipoDoc;
	StatusPersonalizado cStatusPersonalizado;
	SQLiteDatabase db_r3;
	SQLiteDatabase db_r3Att;
	String cPedidoExt;
	String flStatus;
	String flEnvEmail;
	String flOsInterna;
	double nDescPercDoc;
	double nDescVlrDoc;
	double nDescPercTotal;
	double nDescVlrTotal;
	double nAcreVlrTotal;
	double nValorTotal;
	double cFrete;
	double nValorLiquido;
	float nTotalFrete;
	private boolean flSalvar;
	private int idEmpresa;
	private int idEquipamento;
	private boolean bolParcelaPersonalizada;
	Bundle extras;

	private EditText txtHoraIni,txtHoraFim,txtServicoExecutado,txtTensaoEntrada,txtTensaoSaida,txtNominal,txtTensaoCarregador,txtCorrenteSaida,txtDS_TENSAO_ENTRADA_RS,txtDS_TENSAO_ENTRADA_RT,
			txtDS_TENSAO_ENTRADA_ST,txtDS_TENSAO_ENTRADA_RN,txtDS_TENSAO_ENTRADA_SN,txtDS_TENSAO_ENTRADA_TN,
			txtDS_TENSAO_SAIDA_RS,txtDS_TENSAO_SAIDA_RT,txtDS_TENSAO_SAIDA_ST,txtDS_TENSAO_SAIDA_RN,txtDS_TENSAO_SAIDA_SN,txtDS_TENSAO_SAIDA_TN,
			txtDS_CORRENTE_SAIDA_R,txtDS_CORRENTE_SAIDA_S,txtDS_CORRENTE_SAIDA_T,txtDS_INTERNO_TENSAO,txtDS_INTERNO_MODELO,txtQT_INTERNO_QTD,txtDS_INTERNO_DATA,
			txtDS_INTERNO_MARCA,txtDS_EXTERNO_TENSAO,txtDS_EXTERNO_MODELO,txtQT_EXTERNO_QTD,txtDS_EXTERNO_DATA,	txtDS_EXTERNO_MARCA,txtDS_MEDICAO_CARREGADOR,txtDS_MEDICAO_RECARGA,
			txtDS_MEDICAO_DESCARGA;

	private RadioGroup radFL_INTERNO_TIPO,radFL_EXTERNO_TIPO;

	Button btnTipoDocto,btnDataEntrega;
	EditText txtObservacao,txtNota,txtDefeito,txtConfig;

	/**
	 * Validates the form and then inserts or updates the PEDIDO row. Returns false, with no write,
	 * when any check fails or the screen is view-only. Returns true after saving.
	 * flVoltarMontagemPedido means the caller is going back to the order assembly step.
	 * bolSoSalvar turns on the minimum billing check.
	 */
	public boolean SalvaPedido(boolean flVoltarMontagemPedido, boolean bolSoSalvar)
	{
		String cCodigo=this.cCodigoNovo;
		
		// A document still marked "Novo" has no row yet, so going back to assembly saves nothing.
		// The VISUALIZAR extra makes the screen read-only.
		if ((flVoltarMontagemPedido && cCodigo == "Novo") || BeeUtils.getExtrasBol(extras, "VISUALIZAR"))
		{
			return false;
		}
		if(this.cCodigoNovo == "Novo")
		{
			// A new code is the highest existing pedido plus one. For example, if the maximum is
			// 41, the new code is "42". It is only a local number until it is saved.
			Cursor jCursor = BeeUtils.getCursor("select max(pedido) as CODIGO from pedido",db_r3);
			if(jCursor!=null)
			{
				cCodigo = String.valueOf(BeeUtils.getCursorInt(jCursor,"CODIGO") +1);
			}
			else
			{
				// When no cursor comes back, numbering starts at 1.
				cCodigo = "1";
			}
			BeeUtils.closeCursor(jCursor);
		}
		
		// The limit is 250 characters because the same text goes into both OBSV1 and OBSV2.
		if(txtObservacao.getText().toString().length() > 250)
		{
			BeeMsg.showMessage(cnt, "Atenção", "O campo observação só pode ter 250 caracteres no máximo.");
			return false;
		}
		
		if(btnTipoDocto.getText().length() == 0){
			BeeMsg.showMessage(cnt, "Atenção", "Selecione o tipo de documento primeiro.");
			return false;
		}
			
		// Species 9999 uses its own check of each own installment against the minimum. Every other
		// species compares its minimum installment with the whole order total, and skips this when
		// the installments were customised or the total is zero.
		if(cEspecie.codigo.equals("9999"))
		{
			if(isPossuiVendaAbaixoLimiteParcelamentoProprio()){
				BeeMsg.showMessage(cnt, "Atenção", "O valor da parcela não pode ser menor que valor mínimo permitido na forma de pagamento "+ cEspecie.descricao );
				return false;
			}
		}
		else if( !bolParcelaPersonalizada && cEspecie.minimoParcela != null && nValorTotal > 0 && cEspecie.minimoParcela > nValorTotal)
		{
			BeeMsg.showMessage(cnt, "Atenção", "O valor da parcela não pode ser menor que valor mínimo permitido na forma de pagamento(espécie).\n" +
					" Valor mínimo permitido da parcela: "+ BeeUtils.formataNumeroVendaValor(cEspecie.minimoParcela)+" ("+cEspecie.descricao+")");
			return false;
		}
		
		if (bolSoSalvar){
			
			/**
			 * Usa o valor mínimo do tipo de documento; se estiver zerado e o tipo
			 * não for TRC nem CSG, usa o parâmetro VL_MINIMO_FATURAMENTO da empresa.
			 */
			float valorMinimoFaturamento = cTipoDoc.valorMinimo;
			// A value of zero on the document type means "not set". TRC and CSG types never fall
			// back to the company parameter, so for them zero means no minimum at all.
			if(valorMinimoFaturamento == 0 && !"TRC".equals(cTipoDoc.docTipo) && !"CSG".equals(cTipoDoc.docTipo)){
				valorMinimoFaturamento = BeeUtils.getParamEmpresaFloat("VL_MINIMO_FATURAMENTO", db_r3Att, idEmpresa);
			}
			
			// Zero turns the check off. Otherwise the net value must reach the minimum. For
			// example, a minimum of 50.00 blocks a net value of 49.90.
			if ((valorMinimoFaturamento>0) && (valorMinimoFaturamento> nValorLiquido)){
				BeeMsg.showMessage(cnt, "Valor mínimo", "O valor do documento não pode ser menor que o valor mínimo permitido.\nValor mínimo permitido: "+
									BeeUtils.formataNumeroVendaValor(valorMinimoFaturamento)+".\nPara poder sincronizar, essa venda deve ser editada!");
				return false;
			}
		}
		
		// OSE documents cannot be saved without equipment. "Yes" keeps the user editing by
		// returning to the previous fragment with result 0. "No" does nothing, and the save is
		// refused either way.
		if (cTipoDoc.doc.equals("OSE") && idEquipamento == 0) {
			DialogInterface.OnClickListener onSim = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					fragmentoVoltarComResultado(0, null);
				}
			};

			DialogInterface.OnClickListener onNao = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			};

			BeeMsg.showAlertYesNo(cnt, "Equipamento deve ser informado para poder salvar os dados.\n" +
					"Continuar editando documento?", onSim, onNao);
			return false;
		}

		boolean formValido =true;
		String horaIni=txtHoraIni.getText().toString();
		String horaFim=txtHoraFim.getText().toString() ;
		if (formValido && cTipoDoc.doc.equals("OSE"))
		{
			// Times are optional and are checked only when filled in. A 5-character entry such as
			// "08:30" gets seconds added, becoming "08:30:00", before it is validated. HR_HORAINI
			// and HR_HORAFIM are written from the text read before this padding.
			if (!horaIni.equals("")){
				formValido = BeeValidar.validateNotNull(txtHoraIni,"Hora inicial deve ser informada");
				if (formValido) {

					if (horaIni.length() == 5) {
						txtHoraIni.setText(horaIni + ":00");
					}

					formValido = BeeValidar.validateHora(txtHoraIni, "Hora Inicial está inválida!");
				}
			}
			if (formValido && !horaFim.equals(""))
			{
				formValido = BeeValidar.validateNotNull(txtHoraFim,"Hora Final deve ser informada");

				if (formValido) {

					if (horaFim.length() == 5) {
						txtHoraFim.setText(horaFim + ":00");
					}

					formValido = BeeValidar.validateHora(txtHoraFim, "Hora Final está inválida!");
				}
			}
		}
		if (!formValido) {
			return false;
		}
		
		// Discount and net value are recalculated here so the figures written below match the
		// current items and fields. Changing this order would save stale totals.
		calculaValorDesconto();
		calculaValorLiquido();
		String cPercDescDoc = BeeUtils.formataNumeroVendaPerc(nDescPercDoc);		
		String cVlrDescDoc = BeeUtils.formataNumeroVendaValor(nDescVlrDoc);		
		String cPercDesc = BeeUtils.formataNumeroVendaPerc(nDescPercTotal);		
		String cVlrDesc = BeeUtils.formataNumeroVendaValor(nDescVlrTotal);
		String cVlrLiquido = BeeUtils.formataNumeroVendaValor(nValorLiquido);
		String cVlrAcre = BeeUtils.formataNumeroVendaValor(nAcreVlrTotal);

		// The surcharge percentage is derived from the value, for example 5.00 on 200.00 gives
		// 2.50. A zero total writes "0.00" to avoid dividing by zero.
		String cPercAcre = (nValorTotal > 0) ? BeeUtils.formataNumeroVendaValor((nAcreVlrTotal / nValorTotal) * 100) : "0.00";

		String cVlrFrete=BeeUtils.formataNumeroVendaValor(cFrete);


		StringBuilder cSqlBuffer = new StringBuilder();
		// Whether a row with this code exists decides between UPDATE and INSERT. This cursor stays
		// open until after the write.
		Cursor jCursor = BeeUtils.getCursor("select * from PEDIDO where pedido="+cCodigo,db_r3);
		if (jCursor!=null && jCursor.getCount()>0)
		{
			// FL_SERVICO is recalculated on update: "S" only when at least one item of type 'S'
			// exists. An insert always writes 'S'.
			Cursor jCursorServico = BeeUtils.getCursor("select * from PEDIDOITEM where fl_tipoitem = 'S' and pedido="+cCodigo,db_r3);
			String flServico="N";
			if(BeeUtils.getCursorValido(jCursorServico) && jCursorServico.getCount()>0){
				flServico="S";
			}
			BeeUtils.closeCursor(jCursorServico);
			cSqlBuffer.append("UPDATE PEDIDO SET ");
			cSqlBuffer.append("PERCDESC_DOC    ="+BeeUtils.formataValorDecimalPonto(cPercDescDoc)+",");
			cSqlBuffer.append("VLRDESC_DOC     ="+BeeUtils.formataValorDecimalPonto(cVlrDescDoc)+",");
			cSqlBuffer.append("PERCDESC        ="+BeeUtils.formataValorDecimalPonto(cPercDesc)+",");
			cSqlBuffer.append("VLRDESC         ="+BeeUtils.formataValorDecimalPonto(cVlrDesc)+",");
			// The "0" prefix keeps the value a valid number even when the formatted text is empty.
			// For example, "0" + "12.50" becomes 012.50, which SQL reads as 12.5.
			cSqlBuffer.append("PERCACRE        = 0"+BeeUtils.formataValorDecimalPonto(cPercAcre)+",");
			cSqlBuffer.append("VLRACRE         = 0"+BeeUtils.formataValorDecimalPonto(cVlrAcre)+",");
			cSqlBuffer.append("VLRLIQUIDO      ="+BeeUtils.formataValorDecimalPonto(cVlrLiquido)+",");		
			//Para o tipo CSG a espécie é fixa em CART
			cSqlBuffer.append("ESPECIE         ='"+ (cTipoDoc.docTipo.equals("CSG") ? "CART" : this.cEspecie.codigo) +"',");	
			//Para o tipo CSG a condição de pagamento é fixa em 90
			cSqlBuffer.append("CONDICAO        ='"+ (cTipoDoc.docTipo.equals("CSG") ? "90" : this.cCondicao.codigo) +"',");
			cSqlBuffer.append("ID_DOCUMENTOSTATUS ="+cStatusPersonalizado.codigo+",");	
			cSqlBuffer.append("SITUACAO        = 0,");	
			cSqlBuffer.append("TROCA           = 'N',");	
			cSqlBuffer.append("NRNOTA          ='"+txtNota.getText().toString().replace("'", "''")+"',");	
			// ENVIAR is only ever set to 'S' here, never cleared. An insert always writes 'S'.
			if (this.flSalvar){
				cSqlBuffer.append("ENVIAR       = 'S',");
			}
			cSqlBuffer.append("TIPOPED         ='"+cTipoDoc.descricao+"',");
			cSqlBuffer.append("FLTIPOPED       ='"+cTipoDoc.docTipo+"',");			
			cSqlBuffer.append("OBSV1           ='"+txtObservacao.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("OBSV2           ='"+txtObservacao.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("VLRFRETE        ="+BeeUtils.formataValorDecimalPonto(cVlrFrete)+",");
			cSqlBuffer.append("VLRFRETE_ITEM   ="+nTotalFrete+",");
			cSqlBuffer.append("DS_EQUIPAMENTO  ='"+txtConfig.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_DEFEITO  ='"+txtDefeito.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("EMPRESA     = " + String.valueOf(this.idEmpresa) + ", ");
	   		cSqlBuffer.append("DATAENTREGA     ='"+btnDataEntrega.getText().toString()+"', ");
	   		cSqlBuffer.append("ID_DOC = "+String.valueOf(cTipoDoc.idDoc)+",");
	   		cSqlBuffer.append("FL_DOC = '"+cTipoDoc.doc+"',");
	   		cSqlBuffer.append("ID_BEM     ='"+idEquipamento+"', ");
	   		cSqlBuffer.append("FL_STATUS  ='"+flStatus+"', ");
	   		cSqlBuffer.append("FL_ENVEMAIL  ='"+flEnvEmail+"', ");
	   		cSqlBuffer.append("FL_OSINTERNA  ='"+flOsInterna+"', ");
	   		cSqlBuffer.append("HR_HORAINI ='"+horaIni+"', ");
	   		cSqlBuffer.append("HR_HORAFIM ='"+horaFim+"', ");
	   		cSqlBuffer.append("FL_SERVICO ='"+flServico+"', ");
	   		cSqlBuffer.append("DS_SERVICOSEXECUTADOS ='"+txtServicoExecutado.getText().toString().replace("'", "''")+"', ");
	   		cSqlBuffer.append("NR_TENSAO_ENTRADA = '"+txtTensaoEntrada.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("NR_TENSAO_SAIDA = '"+txtTensaoSaida.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("NR_NOMINAL = '"+txtNominal.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("NR_TENSAO_CARREGADOR = '"+txtTensaoCarregador.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("NR_CORRENTESAIDA = '"+ txtCorrenteSaida.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RS = '"+ txtDS_TENSAO_ENTRADA_RS.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RT = '"+ txtDS_TENSAO_ENTRADA_RT.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_ST = '"+ txtDS_TENSAO_ENTRADA_ST.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RN = '"+ txtDS_TENSAO_ENTRADA_RN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_SN = '"+ txtDS_TENSAO_ENTRADA_SN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_TN = '"+ txtDS_TENSAO_ENTRADA_TN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RS = '"+ txtDS_TENSAO_SAIDA_RS.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RT = '"+ txtDS_TENSAO_SAIDA_RT.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_ST = '"+ txtDS_TENSAO_SAIDA_ST.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RN = '"+ txtDS_TENSAO_SAIDA_RN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_SN = '"+ txtDS_TENSAO_SAIDA_SN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_TN = '"+ txtDS_TENSAO_SAIDA_TN.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_R = '"+ txtDS_CORRENTE_SAIDA_R.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_S = '"+ txtDS_CORRENTE_SAIDA_S.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_T = '"+ txtDS_CORRENTE_SAIDA_T.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_INTERNO_TENSAO = '"+ txtDS_INTERNO_TENSAO.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_INTERNO_MODELO = '"+ txtDS_INTERNO_MODELO.getText().toString().replace("'", "''")+"', ");
			// On update, a VRLA selection is stored as 0 and any other selection as 1.
			cSqlBuffer.append("FL_INTERNO_TIPO = 0"+ ((radFL_INTERNO_TIPO.getCheckedRadioButtonId() == R.id.radFL_INTERNO_TIPO_VRLA) ? '0' : '1') +", ");
			// The "0" prefix makes an empty quantity field store 0.
			cSqlBuffer.append("QT_INTERNO_QTD = 0"+ txtQT_INTERNO_QTD.getText()+", ");
			cSqlBuffer.append("DS_INTERNO_DATA = '"+ txtDS_INTERNO_DATA.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_INTERNO_MARCA = '"+ txtDS_INTERNO_MARCA.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_EXTERNO_TENSAO = '"+ txtDS_EXTERNO_TENSAO.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_EXTERNO_MODELO = '"+ txtDS_EXTERNO_MODELO.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("FL_EXTERNO_TIPO = 0"+ ((radFL_EXTERNO_TIPO.getCheckedRadioButtonId() == R.id.radFL_EXTERNO_TIPO_VRLA) ? '0' : '1') +", ");
			cSqlBuffer.append("QT_EXTERNO_QTD = 0"+ txtQT_EXTERNO_QTD.getText()+", ");
			cSqlBuffer.append("DS_EXTERNO_DATA = '"+ txtDS_EXTERNO_DATA.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_EXTERNO_MARCA = '"+ txtDS_EXTERNO_MARCA.getText().toString().replace("'", "''")+"', ");

			cSqlBuffer.append("DS_MEDICAO_CARREGADOR = '"+ txtDS_MEDICAO_CARREGADOR.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_MEDICAO_RECARGA = '"+ txtDS_MEDICAO_RECARGA.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("DS_MEDICAO_DESCARGA = '"+ txtDS_MEDICAO_DESCARGA.getText().toString().replace("'", "''")+"', ");

			cSqlBuffer.append("PE_COMISSAO = "+ getPeComissao() +", ");
			cSqlBuffer.append("PE_FLEX_BONIFICACAO = "+ getPeFlexBonificacao() +", ");
			cSqlBuffer.append("VL_DESCONTO_BOLETO = "+ getVlDescontoBoleto() +", ");

			cSqlBuffer.append("FL_CREDITO ='"+ getCreditoStr() +"', ");
			cSqlBuffer.append("FL_NEOGRID ='"+ getNeoGridStr() +"' ");

			cSqlBuffer.append(" where pedido="+cCodigo);
		}
		else
		{
			// Every column listed here must line up, one for one, with a value appended after
			// "values".
			cSqlBuffer.append("insert into PEDIDO (");
			cSqlBuffer.append("pedido,");
			cSqlBuffer.append("REGISTRO,");
			cSqlBuffer.append("CLIENTE,");
			cSqlBuffer.append("NOME, ");
			cSqlBuffer.append("PERCDESC_DOC,");
			cSqlBuffer.append("VLRDESC_DOC,");
			cSqlBuffer.append("PERCDESC,");
			cSqlBuffer.append("VLRDESC,");
			cSqlBuffer.append("PERCACRE,");
			cSqlBuffer.append("VLRACRE,");
			cSqlBuffer.append("VLRLIQUIDO,");
			cSqlBuffer.append("ESPECIE,");
			cSqlBuffer.append("CONDICAO,");
			cSqlBuffer.append("ID_DOCUMENTOSTATUS,");
			cSqlBuffer.append("SITUACAO,");
			cSqlBuffer.append("TROCA,");
			cSqlBuffer.append("NRNOTA,");
			cSqlBuffer.append("TIPOPED,");
			cSqlBuffer.append("FLTIPOPED,");
			cSqlBuffer.append("OBSV1,");
			cSqlBuffer.append("OBSV2,");
			cSqlBuffer.append("DATA,");
			cSqlBuffer.append("HORA,");
			cSqlBuffer.append("VLRFRETE,");
			cSqlBuffer.append("VLRFRETE_ITEM,");
			cSqlBuffer.append("DATAENTREGA,");
			cSqlBuffer.append("IMPRESSO,");
			cSqlBuffer.append("OPCAOSELECIONADA,");
			cSqlBuffer.append("FL_VENCIDO, ");
			cSqlBuffer.append("ID_DOC, ");
			cSqlBuffer.append("FL_DOC, ");
			cSqlBuffer.append("DS_EQUIPAMENTO, ");
			cSqlBuffer.append("DS_DEFEITO, ");
			cSqlBuffer.append("EMPRESA, ");
			cSqlBuffer.append("ENVIAR, ");
			cSqlBuffer.append("FL_SERVICO, ");
			cSqlBuffer.append("FL_STATUS, ");
			cSqlBuffer.append("FL_ENVEMAIL, ");
			cSqlBuffer.append("FL_OSINTERNA, ");
			cSqlBuffer.append("HR_HORAINI, ");
			cSqlBuffer.append("HR_HORAFIM, ");
			cSqlBuffer.append("FL_ENVEMAIL, ");
			cSqlBuffer.append("DS_SERVICOSEXECUTADOS, ");
			cSqlBuffer.append("NR_TENSAO_ENTRADA, ");
			cSqlBuffer.append("NR_TENSAO_SAIDA, ");
			cSqlBuffer.append("NR_NOMINAL, ");
			cSqlBuffer.append("NR_TENSAO_CARREGADOR, ");
			cSqlBuffer.append("NR_CORRENTESAIDA, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RS, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RT, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_ST, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_RN, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_SN, ");
			cSqlBuffer.append("DS_TENSAO_ENTRADA_TN, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RS, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RT, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_ST, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_RN, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_SN, ");
			cSqlBuffer.append("DS_TENSAO_SAIDA_TN, ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_R, ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_S, ");
			cSqlBuffer.append("DS_CORRENTE_SAIDA_T, ");
			cSqlBuffer.append("DS_INTERNO_TENSAO, ");
			cSqlBuffer.append("DS_INTERNO_MODELO, ");
			cSqlBuffer.append("FL_INTERNO_TIPO, ");
			cSqlBuffer.append("QT_INTERNO_QTD, ");
			cSqlBuffer.append("DS_INTERNO_DATA, ");
			cSqlBuffer.append("DS_INTERNO_MARCA, ");
			cSqlBuffer.append("DS_EXTERNO_TENSAO, ");
			cSqlBuffer.append("DS_EXTERNO_MODELO, ");
			cSqlBuffer.append("FL_EXTERNO_TIPO, ");
			cSqlBuffer.append("QT_EXTERNO_QTD, ");
			cSqlBuffer.append("DS_EXTERNO_DATA, ");
			cSqlBuffer.append("DS_EXTERNO_MARCA, ");

			cSqlBuffer.append("DS_MEDICAO_CARREGADOR, ");
			cSqlBuffer.append("DS_MEDICAO_RECARGA, ");
			cSqlBuffer.append("DS_MEDICAO_DESCARGA, ");
			cSqlBuffer.append("PE_COMISSAO, ");
			cSqlBuffer.append("PE_FLEX_BONIFICACAO, ");
			cSqlBuffer.append("VL_DESCONTO_BOLETO, ");

			cSqlBuffer.append("ID_BEM, ");
			cSqlBuffer.append("FL_PARCELAMENTO_PROPRIO, ");
			cSqlBuffer.append("FL_CREDITO, ");
			cSqlBuffer.append("FL_NEOGRID ");

			cSqlBuffer.append(") values (");
			cSqlBuffer.append(cCodigo+",");
			cSqlBuffer.append(cCodigo+",");
			// The client comes from the Cliente singleton, so it must be loaded before a new
			// document is saved.
			cSqlBuffer.append(Cliente.getInstance().id+",");
			cSqlBuffer.append("'"+String.valueOf(Cliente.getInstance().nome).replace("'", "''")+"',");
			cSqlBuffer.append(BeeUtils.formataValorDecimalPonto(cPercDescDoc)+",");
			cSqlBuffer.append(BeeUtils.formataValorDecimalPonto(cVlrDescDoc)+",");
			cSqlBuffer.append(BeeUtils.formataValorDecimalPonto(cPercDesc)+",");
			cSqlBuffer.append(BeeUtils.formataValorDecimalPonto(cVlrDesc)+",");
			cSqlBuffer.append("0"+BeeUtils.formataValorDecimalPonto(cPercAcre)+",");
			cSqlBuffer.append("0"+BeeUtils.formataValorDecimalPonto(cVlrAcre)+",");
			cSqlBuffer.append("0"+BeeUtils.formataValorDecimalPonto(cVlrLiquido)+",");
			cSqlBuffer.append("'"+ (cTipoDoc.docTipo.equals("CSG") ? "CART" : this.cEspecie.codigo) +"',");
			cSqlBuffer.append("'"+ (cTipoDoc.docTipo.equals("CSG") ? "90" : this.cCondicao.codigo) +"',");
			cSqlBuffer.append(cStatusPersonalizado.codigo+",");
			cSqlBuffer.append("0,");
			cSqlBuffer.append("'N',");
			cSqlBuffer.append("'"+txtNota.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+cTipoDoc.descricao+"',");
			cSqlBuffer.append("'"+cTipoDoc.docTipo+"',");			
			cSqlBuffer.append("'"+txtObservacao.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("'"+txtObservacao.getText().toString().replace("'", "''")+"', ");
			// Date and time are set only on insert. Updates keep the original creation moment.
			cSqlBuffer.append("'"+BeeUtils.GetDataFormatada()+"', ");
			cSqlBuffer.append("'"+BeeUtils.GetHoraFormatadaHM()+"', ");
			cSqlBuffer.append("0"+BeeUtils.formataValorDecimalPonto(cVlrFrete)+",");
			cSqlBuffer.append("0"+nTotalFrete+",");			
	   		cSqlBuffer.append("'"+btnDataEntrega.getText().toString()+"',");
	   		cSqlBuffer.append("'N',");
	   		cSqlBuffer.append("0,");
	   		cSqlBuffer.append("'N',");
			cSqlBuffer.append(String.valueOf(cTipoDoc.idDoc)+",");
			cSqlBuffer.append("'"+cTipoDoc.doc+"',");
			cSqlBuffer.append("'"+txtConfig.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDefeito.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append(String.valueOf(this.idEmpresa) + ", ");
	   		cSqlBuffer.append("'S', ");
	   		cSqlBuffer.append("'N', ");
	   		cSqlBuffer.append("'"+flStatus+"', ");
			cSqlBuffer.append("'"+flEnvEmail+"', ");
			cSqlBuffer.append("'"+flOsInterna+"', ");
			cSqlBuffer.append("'"+horaIni+"', ");
			cSqlBuffer.append("'"+horaFim+"', ");
			cSqlBuffer.append("'S', ");
			cSqlBuffer.append("'"+txtServicoExecutado.getText().toString().replace("'", "''")+"', ");
			cSqlBuffer.append("'"+txtTensaoEntrada.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtTensaoSaida.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtNominal.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtTensaoCarregador.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtCorrenteSaida.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_RS.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_RT.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_ST.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_RN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_SN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_ENTRADA_TN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_RS.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_RT.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_ST.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_RN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_SN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_TENSAO_SAIDA_TN.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_CORRENTE_SAIDA_R.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_CORRENTE_SAIDA_S.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_CORRENTE_SAIDA_T.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_INTERNO_TENSAO.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_INTERNO_MODELO.getText().toString().replace("'", "''")+"',");
			// On insert, a VRLA selection is stored as 1 and any other selection as 2.
			cSqlBuffer.append("0"+((radFL_INTERNO_TIPO.getCheckedRadioButtonId() == R.id.radFL_INTERNO_TIPO_VRLA) ? '1' : '2')+",");
			cSqlBuffer.append("0"+txtQT_INTERNO_QTD.getText().toString()+",");
			cSqlBuffer.append("'"+txtDS_INTERNO_DATA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_INTERNO_MARCA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_EXTERNO_TENSAO.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_EXTERNO_MODELO.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("0"+((radFL_EXTERNO_TIPO.getCheckedRadioButtonId() == R.id.radFL_EXTERNO_TIPO_VRLA) ? '1' : '2')+",");
			cSqlBuffer.append("0"+txtQT_EXTERNO_QTD.getText().toString()+",");
			cSqlBuffer.append("'"+txtDS_EXTERNO_DATA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_EXTERNO_MARCA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_MEDICAO_CARREGADOR.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_MEDICAO_RECARGA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append("'"+txtDS_MEDICAO_DESCARGA.getText().toString().replace("'", "''")+"',");
			cSqlBuffer.append(getPeComissao() +",");
			cSqlBuffer.append(getPeFlexBonificacao() +",");
			cSqlBuffer.append(getVlDescontoBoleto() +",");
			cSqlBuffer.append("'"+ idEquipamento +"', ");
			cSqlBuffer.append("'" + getParcelamentoProprioStr() + "', ");
			cSqlBuffer.append("'" + getCreditoStr() + "', ");
			cSqlBuffer.append("'" + getNeoGridStr() + "'");
			cSqlBuffer.append(")");
		}
		// The SQL is run first and the existence cursor is closed afterwards.
		BeeUtils.execSQL(db_r3,cSqlBuffer);
		BeeUtils.closeCursor(jCursor);
		// Once the new code is adopted, later saves on this screen find the row and take the
		// UPDATE path instead of inserting again.
		if (this.cCodigoNovo == "Novo")
		{
			this.cCodigoNovo=cCodigo;
			if (this.cCodigoPedido==null || this.cCodigoPedido=="Novo")
				this.cCodigoPedido=this.cCodigoNovo;
		}
		
		//Verifica se a quantidade de parcelas é maior que 0, caso tenha parcelas e o valor da venda foi alterado, então exige atualização dessas parcelas
		if ( !(cTipoDoc.docTipo.equals("TRC")) && BeeUtils.verificaSeInteiroERetorna(this.cPedidoExt) == 0) {
			String cSqlParcelaVerifica = "select count(PARCELA) COUNT from PARCELA where PEDIDO = " + cCodigo;
			Cursor cQtdParcelaVerifica = db_r3.rawQuery(cSqlParcelaVerifica, null);
			
			// A count query always returns one row, so this really depends on the count read
			// below.
			if (cQtdParcelaVerifica.getCount() > 0 ) {
				//Buscando a quantidade total de parcelas geradas no BD
				cQtdParcelaVerifica.moveToFirst();
				int totalParcelaVerificada = cQtdParcelaVerifica.getInt(cQtdParcelaVerifica.getColumnIndex("COUNT"));
				
				//Caso seja maior que 0 é necessário realizar a verificação
				if (totalParcelaVerificada > 0) {
					cSqlParcelaVerifica = "select (VLRLIQUIDO - (SELECT ROUND(SUM(VLRPARCELA), 2) FROM PARCELA WHERE PEDIDO = " + cCodigo + ")) " +
										  "AS VALOR from PEDIDO where PEDIDO = " + cCodigo;
					Cursor cVlrParcela = db_r3.rawQuery(cSqlParcelaVerifica, null);
					
					cVlrParcela.moveToFirst();
					double vlrLiquido = cVlrParcela.getDouble(cVlrParcela.getColumnIndex("VALOR"));
					
					/**
					 * Caso o valor do pedido seja alterado, após ter gerado as parcelas, as parcelas seram apagadas já que tiveram o seu valor alterado
					 */
					if (vlrLiquido != 0.0) {
						db_r3.execSQL("DELETE FROM PARCELA WHERE PEDIDO = " + cCodigo);
						BeeMsg.showToast(this.getActivity(), "O valor da venda foi alterado!\nFavor, verificar parcelamento personalizado novamente.");
					}
					cVlrParcela.close();
				}
			}
			cQtdParcelaVerifica.close();
		}

		// The signature image is stored in its own update, through ContentValues, because a byte
		// array cannot be joined into the SQL text. This only happens for a positive numeric code.
		if (BeeUtils.verificaSeInteiroERetorna(cCodigo)>0)
		{
			ContentValues valuesImagem = new ContentValues();
			if(this.byteCli != null)
			{
				valuesImagem.put("IM_ASSCLIENTE", this.byteCli);
			}
			if(valuesImagem.size() > 0 )
			{
				BeeDB.getDB3().update("pedido", valuesImagem, "pedido = " + cCodigo, null);
			}
		}
		
		// After a successful save, participants are refreshed and the send flag is reset, so the
		// next save leaves ENVIAR unchanged unless flSalvar is set again.
		ShowParticipante();
		this.flSalvar=false;

		return true;
	}

}
