package bee.mobile.form.outros;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import bee.mobile.R;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePedidoUtils;
import bee.mobile.utils.BeeUtils;

public class PedidoItemx extends BeeFragment {

	private int cIdItemGrade;
	private int cIdItemSerial;
	private int cIdPedidoItem;

	private String cItemCodigo;
	private String cTipoDoc;
	private String cItemQtde;
	private String cPedidoExt = "0";

	private String cPedPedido = "";
	private String cPedCliente = "";

	private String cCodigoProdClick;
	private float nQtdeItem;
	private String cItemUnidade = "";

	private double nValorItem;
	private double nValorTotalPedido;

	private boolean bolUtilizaDetalhesEstufa = false;
	private boolean bolInformouDetalhes = false;
	private boolean bolEditandoItem = false;

	private SQLiteDatabase db_r3;
	private Context cnt;
	private Bundle extras;

	public void ignorarItem() {

		// Deletes the item only for an order that is already saved and only when the screen was
		// not opened to edit an existing item. In every case the screen returns with result -1.
		if (!("Novo".equals(cPedPedido)) && !bolEditandoItem) {
			// The "0" put in front of the order number keeps the SQL valid when cPedPedido is
			// empty, because the condition then becomes PEDIDO=0.
			if (!cItemCodigo.equals("")) {
				// Exclui o Item do pedido atual
				db_r3.delete("PEDIDOITEM", "CODIGO=" + cItemCodigo
						+ " and PEDIDO= 0" + cPedPedido
						+ ((cIdItemGrade > 0) ? " AND ID_ITEMGRADE = " + cIdItemGrade : "")
						+ ((cIdItemSerial > 0) ? " AND ID_ITEMSERIAL = " + cIdItemSerial : ""), null);

				// A rotina abaixo verifica se ainda existem itens no pedido
				// caso nao hajam ele exclui o pedido
				try {
					// se nao ouver itens no pedido exclui o pedido
					Cursor cur = db_r3.rawQuery(
							"select codigo from pedidoitem where "
									+ "pedido=0" + cPedPedido, null);
					cur.moveToFirst();
					// After moveToFirst, isAfterLast is true only when the query found no rows, so
					// the order header is removed once its last item is gone.
					if (cur.isAfterLast())
						db_r3.delete("PEDIDO", "PEDIDO=0" + cPedPedido, null);
					cur.close();
				} catch (Exception e) {
					BeeMsg.showMessageEEmail(cnt, "Erro SQL", "Mensagem: " + e.getMessage() + "\n Causa: " + e.getCause(), e);
				}
				
				// Estufa details are removed only when they were filled in for this item.
				if(bolInformouDetalhes){
					try {
						db_r3.delete("ESTUFADETALHES", "CODIGO=0" + cItemCodigo + " and PEDIDO=0" + cPedPedido, null);
					} catch (Exception e) {
						BeeMsg.showMessageEEmail(cnt, "Erro SQL ESTUFA", "Mensagem: " + e.getMessage() + "\n Causa: " + e.getCause(), e);
					}
				}
			}
		}
		Intent i = new Intent(); // cria um intent
		i.putExtra("PEDIDO", cPedPedido);
		i.putExtra("ID_EMPRESA", BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
		fragmentoVoltarComResultado(-1, i);
	}

	public void excluir() {
		
		AlertDialog.Builder caixa = new AlertDialog.Builder(getActivity()); // caixa de mensagem,confirmacao
		caixa.setTitle("Atenção");
		caixa.setIcon(R.drawable.ic_icone_msg_excluir);
		caixa.setMessage("Excluir item da venda?");
		caixa.setNegativeButton("Não",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Choosing "Não" still returns with code 100, but only when the caller
						// passed OPE_EXCLUIR.
						if (BeeUtils.getExtrasBol(extras, "OPE_EXCLUIR")) {
							
							Intent i = new Intent(); // cria um intent

							i.putExtra("PEDIDO", cPedPedido);
							i.putExtra("VLRTOTALPEDIDO", nValorTotalPedido);
							i.putExtra("ID_EMPRESA", BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
							i.putExtra("QTDE", nQtdeItem);
							i.putExtra("VLR", (float) nValorItem);
							fragmentoVoltarComResultado(100, i);
						}
					}
				});
		// "Sim" runs the deletion straight away, with no further confirmation.
		caixa.setPositiveButton("Sim",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ExcluirAgora();
					}
				});
		caixa.show();
	}

	public void ExcluirAgora() {

		StringBuilder SQLBD = new StringBuilder();

		/** O pedido é de Serviço **/
		/** E se está editando ou incluindo o pedido **/
		/** Se nenhuma dessas condições for atendida faz o processo abaixo. **/
		if (BeeUtils.getExtrasStr(extras, "FL_DOC").equals("OSE") && Integer.valueOf(cPedidoExt) > 0) {

			// update pedidoitem set fl_status = 'D' where pedido=0000 and
			// codigo=0000
			SQLBD.append("update pedidoitem"
					+ " set "
					+ " fl_status = 'D'"
					+ " where pedido=" + cPedPedido
					+ " and codigo=" + cItemCodigo
					+ (!(cItemUnidade.equals("")) ? " AND UNIDADE = '" + cItemUnidade + "' " : "")
					+ ((cIdItemGrade > 0) ? " AND ID_ITEMGRADE = " + cIdItemGrade : "")
					+ ((cIdItemSerial > 0) ? " AND ID_ITEMSERIAL = " + cIdItemSerial : ""));
			db_r3.execSQL(SQLBD.toString());
		} else {

			// delete from pedidoitem where pedido=000 and codigo=0000
			SQLBD.append("delete from pedidoitem"
					+ " where pedido=" + cPedPedido
					+ " and codigo=" + cItemCodigo
					+ (!(cItemUnidade.equals("")) ? " AND UNIDADE = '" + cItemUnidade + "' " : "")
					+ ((cIdItemGrade > 0) ? " AND ID_ITEMGRADE = " + cIdItemGrade : "")
					+ ((cIdItemSerial > 0) ? " AND ID_ITEMSERIAL = " + cIdItemSerial : ""));

			// Preenche a variavel de quantidade com 0 (zero) antes de
			// reatualizar os descontos por faixa
			nQtdeItem = 0;
			// The quantity is set to zero before the range discounts are recalculated so they
			// treat this item as gone, and this happens before the delete below runs.
			atualizaDescontoFaixa();
			
			atualizaDescontoFaixaItensGrade();

			db_r3.execSQL(SQLBD.toString());

			// The order total is read after the delete, so it no longer includes the removed item.
			float valorTotal = BeePedidoUtils.getValorPedido(db_r3, Integer.valueOf(cPedPedido));

			SQLBD.delete(0, SQLBD.length());

			// zera o desconto e o acrecimo caso o pedido tenha zerado
			if (valorTotal == 0) {

				SQLBD.append(" update pedido set " + " VLRLIQUIDO = "
						+ BeePedidoUtils.getValorPedido(db_r3, Integer.valueOf(cPedPedido))
						+ " , VLRDESC = 0"
						+ ", VLRACRE = 0" + ", PERCDESC = 0" + ", ENVIAR = 'S'" + " where pedido=" + cPedPedido);
				db_r3.execSQL(SQLBD.toString());
			} else {

				SQLBD.append(" update pedido set " + " VLRLIQUIDO = "
						+ BeePedidoUtils.getValorPedido(db_r3, Integer.valueOf(cPedPedido)) + ", ENVIAR = 'S'"
						+ " where pedido=" + cPedPedido);
				db_r3.execSQL(SQLBD.toString());
			}

			// exclui o detalhes do item
			db_r3.delete("ESTUFADETALHES", "pedido=" + cPedPedido + " and codigo=" + cItemCodigo, null);
			
			/**
			 * Controle para quando o item for de consignado
			 **/
			controlaConsignado("E");

			/** Tratamento para documento de troca (TRC) **/
			if (cTipoDoc.equals("TRC") && (Integer.valueOf(cPedidoExt) > 0)) {

				StringBuilder SQL = new StringBuilder();
				/** Deleta também as parcelas geradas pela troca **/
				if (BeeUtils.getCursorInt(BeeUtils.getCursor("select count(PEDIDO) as NUM from pedidoitem where PEDIDO = " + cPedPedido + " and FL_TROCA = 'S' and ID_PEDIDO_ITEM_ORIGEM = " + BeeUtils.getExtrasInt(extras, "PEDIDOITEMORIGEM"), db_r3), "NUM") == 0) {
					
					SQL.delete(0, SQL.length());
					SQL.append("UPDATE PEDIDOITEM SET ");
					SQL.append(" QT_DEVOLVIDO = 0");
					SQL.append(" where PEDIDO=" + cPedPedido);
					SQL.append(" and ID_PEDIDOITEM = " + BeeUtils.getExtrasInt(extras, "PEDIDOITEMORIGEM"));
					db_r3.execSQL(SQL.toString());
					
					db_r3.execSQL("delete from parcela where pedido = " + cPedPedido);
				}
				
				/** retorna o tipo de pedido para ser alterado apenas se o mesmo que esta sendo excluido for o ultimo **/
				SQL.delete(0, SQL.length());
				SQL.append(" UPDATE PEDIDO SET ");
				SQL.append(" FL_STATUS = 'F' ");
				SQL.append(" ,TIPOPED  = 'PEDIDO' ");
				SQL.append(" where PEDIDO = " + cPedPedido);
				// The order goes back to a plain 'PEDIDO' only when it has no exchange items left.
				SQL.append(" and (select count(pi.PEDIDO) from PEDIDOITEM pi where pi.PEDIDO = PEDIDO.PEDIDO and pi.FL_TROCA = 'S') = 0 ");
				db_r3.execSQL(SQL.toString());

				SQL.delete(0, SQL.length());
			}
		}

		Intent i = new Intent(); // cria um intent
		i.putExtra("PEDIDO", cPedPedido);
		i.putExtra("VLRTOTALPEDIDO", nValorTotalPedido);
		i.putExtra("ID_EMPRESA", BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
		fragmentoVoltarComResultado(100, i);
	}

	public void controlaConsignado(String Flag) {

		StringBuilder SQL = new StringBuilder();
		SQL.delete(0, SQL.length());

		/** controle para exclusao de um item de consignado **/
		if (Flag.equals("E")) {

			/** A exclusao deve agir de acordo com a opcao selecionada anteriormente **/
			if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 2) {

				Cursor curConsig = BeeUtils.getCursor(cnt, "select * from PEDIDOITEMCONSIG where pedido=" + cPedPedido + " and ITEM=" + cCodigoProdClick
						+ ((cIdItemGrade > 0) ? " AND ID_ITEMGRADE = " + this.cIdItemGrade : "")
						+ ((cIdItemSerial > 0) ? " AND ID_ITEMSERIAL = " + cIdItemSerial : ""), db_r3);

				// Loops until the cursor is after the last row without moving to the first row
				// here, so it relies on getCursor returning a cursor already positioned on the
				// first row.
				while (!curConsig.isAfterLast()) {

					SQL.delete(0, SQL.length());

					/** Coloca o saldo do item consignado novamente **/
					SQL.append(" update pedidoitem set ");
					// Gives back to the source consignment line the quantity this sale had taken
					// from it, finding that line through the pedido whose id_pedido_ext matches
					// PEDIDOORIGEM.
					SQL.append(" SALDO = (SALDO + " + BeeUtils.getCursorStr(curConsig, "QTDE") + ") ");
					SQL.append(" where PEDIDO = (select pedido from pedido where id_pedido_ext = " + BeeUtils.getCursorStr(curConsig, "PEDIDOORIGEM") + ") ");
					SQL.append(" and   CODIGO = " + BeeUtils.getCursorStr(curConsig, "ITEM"));
					
					if (BeeUtils.getCursorInt(curConsig, "ID_ITEMGRADE") > 0) {
						SQL.append(" and   ID_ITEMGRADE = " + BeeUtils.getCursorStr(curConsig, "ID_ITEMGRADE"));
					}
					
					if (BeeUtils.getCursorInt(curConsig, "ID_ITEMSERIAL") > 0) {
						SQL.append(" and   ID_ITEMSERIAL = " + BeeUtils.getCursorStr(curConsig, "ID_ITEMSERIAL"));
					}
					
					db_r3.execSQL(SQL.toString());

					curConsig.moveToNext();
				}
				curConsig.close();

				/** E deleta do consignado **/
				db_r3.delete("PEDIDOITEMCONSIG", "pedido=" + cPedPedido + " and item=" + cCodigoProdClick + (((this.cIdItemGrade > 0) ? " AND ID_ITEMGRADE = " + this.cIdItemGrade
						: "")) + ((cIdItemSerial > 0) ? " AND ID_ITEMSERIAL = " + cIdItemSerial : ""), null);
			}
		}
		/**
		 * controle para de incluir o item para pagamento de algum consgnado
		 **/
		else {

			if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 2) {

				SQL.delete(0, SQL.length());
				SQL.append(" select ");
				SQL.append("  pi.PEDIDO ");
				SQL.append(" ,pi.CODIGO ");
				SQL.append(" ,pi.QTDE ");
				SQL.append(" ,pi.SALDO ");
				SQL.append(" ,pi.VALOR ");
				SQL.append(" ,pi.ID_ITEMGRADE ");
				SQL.append(" ,pi.ID_ITEMSERIAL ");
				SQL.append(" ,pi.ID_PEDIDOITEM ");
				SQL.append(" ,p.ID_PEDIDO_EXT ");
				SQL.append(" from pedido p ");
				SQL.append(" left join pedidoitem pi on (pi.PEDIDO = p.PEDIDO) ");
				SQL.append(" where p.FLTIPOPED = 'CSG' ");
				SQL.append(" AND   p.CLIENTE = " + cPedCliente);
				SQL.append(" AND   pi.CODIGO = " + cItemCodigo);
				
				if (this.cIdItemGrade > 0){
					SQL.append(" AND   pi.ID_ITEMGRADE = " + cIdItemGrade);
				}
				
				if (cIdItemSerial > 0){
					SQL.append(" AND   pi.ID_ITEMSERIAL = " + cIdItemSerial);
				}
				
				SQL.append(" AND   pi.SALDO > 0 ");

				Cursor curConsig = BeeUtils.getCursor(cnt, SQL, db_r3);

				float nAdd = 0f;
				float nSaldo;
				float nSaldoAux;

				// Spreads the typed quantity over the open consignment lines of this client and
				// item, taking from each line at most its remaining SALDO. Example: quantity 5
				// with balances 3 and 4 records 3 from the first line (nAdd 3) and 2 from the
				// second (nAdd 5), then stops.
				while (!curConsig.isAfterLast()) {

					nSaldo 	= BeeUtils.getCursorFloat(cnt, curConsig, "SALDO");
					nSaldoAux = (nSaldo - BeeUtils.stringToFloat(cItemQtde));
					
					// When the line holds more than the requested quantity, nSaldo is reused as
					// the amount taken, so the insert below records the full quantity instead of
					// the line balance.
					if (!(nSaldoAux <= 0)) {

						nAdd += BeeUtils.stringToFloat(cItemQtde);
						nSaldo = BeeUtils.stringToFloat(cItemQtde);
						
					} else {
						
						// Otherwise the whole remaining balance of this line is taken and nSaldo
						// keeps that balance as the amount recorded.
						nAdd += nSaldo;
					}

					SQL.delete(0, SQL.length());
					SQL.append("INSERT INTO PEDIDOITEMCONSIG (");
					SQL.append("PEDIDO");
					SQL.append(",ID_PEDIDOITEM");
					SQL.append(",PEDIDOORIGEM");
					SQL.append(",PEDIDOITEMORIGEM");
					SQL.append(",ITEM");
					SQL.append(",ID_ITEMGRADE");
					SQL.append(",ID_ITEMSERIAL");
					SQL.append(",QTDE");
					SQL.append(",VALOR");
					SQL.append(") VALUES ( ");
					SQL.append(cPedPedido);
					SQL.append("," + cIdPedidoItem);
					SQL.append("," + BeeUtils.getCursorInt(curConsig, "ID_PEDIDO_EXT"));
					SQL.append("," + BeeUtils.getCursorInt(curConsig, "ID_PEDIDOITEM"));
					SQL.append("," + BeeUtils.getCursorInt(curConsig, "CODIGO"));
					SQL.append("," + BeeUtils.getCursorInt(curConsig, "ID_ITEMGRADE"));
					SQL.append("," + BeeUtils.getCursorInt(curConsig, "ID_ITEMSERIAL"));
					SQL.append("," + String.valueOf(nSaldo));
					SQL.append("," + BeeUtils.getCursorStr(curConsig, "VALOR"));
					SQL.append(");");

					db_r3.execSQL(SQL.toString());

					// Atualiza o saldo no item consignado
					SQL.delete(0, SQL.length());
					SQL.append(" update pedidoitem set ");
					// A balance that ran out or went negative is stored as zero, and a positive
					// remainder is stored as it is.
					SQL.append(" SALDO = " + ((nSaldoAux <= 0) ? "0" : nSaldoAux));
					SQL.append(" where PEDIDO = " + BeeUtils.getCursorStr(curConsig, "PEDIDO"));
					SQL.append(" and   ID_PEDIDOITEM = " + BeeUtils.getCursorStr(curConsig, "ID_PEDIDOITEM"));
					
					db_r3.execSQL(SQL.toString());

					// Stops only on exact float equality with the requested quantity; if it is
					// never reached, the loop runs until the consignment lines run out.
					if (nAdd == BeeUtils.stringToFloat(cItemQtde)) {
						break;
					}

					curConsig.moveToNext();
				}
				curConsig.close();
			}
		}
	}

	public boolean verificaInformouDetalhes(){
		
		/** Verifica se ainda nao esta com os detalhes preenchidos **/
		if(!bolInformouDetalhes && bolUtilizaDetalhesEstufa && !jaInformadoDetalhesEstufa()){

			mostraMsg("Aviso", "Para gravar o item no pedido você precisa informar os detalhes");
			return false;
		}
		else
		{
			return true;
		}
	}
}
