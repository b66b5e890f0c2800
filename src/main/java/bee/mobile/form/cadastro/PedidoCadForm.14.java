package bee.mobile.form.cadastro;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bee.mobile.R;
import bee.mobile.classes.Cliente;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderVendaCad;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;

public class PedidoCadForm extends BeeFragmentVendaCad{

	boolean cPedidoImpresso;
	boolean cPedidoImpressoNFeContingencia;
	boolean cBloqPedidoImpresso;

    private int cCodigoItem;
	private String cUnidadeItem;
	String cPedidoExt;
	Condicao cCondicao;
	Especie cEspecie;
	Doc cTipoDoc;
	SQLiteDatabase db_r3Att;
	SQLiteDatabase db_r3;
	String[] aryParams;
    private String strFiltroOrdem;
	Bundle extras;



	private enum TIPO_ALTERAR {
		TP_ALTERAR, TP_TROCAR, TP_DEVOLVER
	}

	private TIPO_ALTERAR tipoOpcaoAlterar;
	private int idEmpresa;
	boolean enabledEditar;
	int opcaoSelecionada;
    String cCodigoNovo;

    /**
     * Copies the items of the client's last sale of this document type into a new order. Returns
     * true only when the import finishes, and false after showing a message for any refusal or
     * error.
     */
    public boolean obterUltimaVenda() {
        int nencpedido = 0;
        if (vendaPossuiItens()) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Venda já possui itens informados.\nEsse recurso só pode ser utilizado em vendas novas!");
            return false;
        }
        // The import is only allowed on an unsaved sale whose code is still "Novo" and which has
        // no items yet, because the order header is created by the import itself.
        if (!"Novo".equals(cCodigoNovo)) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Esse recurso só pode ser utilizado em vendas novas!");
            return false;
        }
        if ("".equals(cTipoDoc.docTipo)) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Defina o tipo de documento!");
            return false;

        }
        try {
            SQLiteDatabase db = BeeDB.getDB3_hist();
            Cursor cursor;
            // Only the most recent historical sale of the current document type is read, ordered
            // by date and then time.
            cursor = db.rawQuery("select REGISTRO FROM HISTORICO where CLIENTE = " + Cliente.getInstance().id + " and TIPO = ? order by DATA desc, HORA desc limit 1;", new String[]{String.valueOf(cTipoDoc.doc)});

            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                nencpedido = cursor.getInt(cursor.getColumnIndex("REGISTRO"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A register of 0 means no history row was found for this client and document type, so the
        // import is refused.
        if (nencpedido > 0) {
            String strVlrUnitario = "VLR";
            boolean possuiDesconto = false;
            float percDesconto = 0;
            try {
                Cursor cursor = null;
                try {
                    // The PE_DESCONTO query runs first; if it throws, the fallback query without
                    // that column runs and possuiDesconto stays false, so every item is imported
                    // with a zero discount.
                    cursor = BeeDB.getDB3_hist().rawQuery("select CODIGO, UNIDADE_SIGLA, FATURADO, VALOR, ESPECIE, ID_ITEMGRADE, PE_DESCONTO FROM HISTORICO where REGISTRO = " + nencpedido + " and TIPO = ?;", new String[]{String.valueOf(cTipoDoc.doc)});
                    possuiDesconto = true;
                } catch (Exception e) {
                    // Historico sem a coluna PE_DESCONTO
                    cursor = BeeDB.getDB3_hist().rawQuery("select CODIGO, UNIDADE_SIGLA, FATURADO, VALOR, ESPECIE, ID_ITEMGRADE FROM HISTORICO where REGISTRO = " + nencpedido + " and TIPO = ?;", new String[]{String.valueOf(cTipoDoc.doc)});
                }

                Cursor cursorProduto = null;
                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();
                    //Popular as variaveis com especie e condicao de pgto
                    carregaEspecie(cursor.getString(cursor.getColumnIndex("ESPECIE")));
                    setEspecie();
                    setCondicao();
                    // The order header is saved before any item is inserted, so that the items
                    // reference cCodigoNovo. The species of the first historical item sets the
                    // species and payment condition for the whole order.
                    SalvaPedido(false);
                    int iSeq = 0;
                    String[] sTabelaPrecoParaUsar = new String[]{"pu.id_item", ""};

                    // With this flag the general-table join compares the item to -99999999 instead
                    // of pu.id_item, so the 'V' branch of the coalesce never matches and the
                    // client price or the unit value is used.
                    if (BeeTnc.isSalgadosCongelados())
                        sTabelaPrecoParaUsar[0] = "-99999999";

                    // Runs once per historical item. Items for which verificaSaldo returns false
                    // are skipped and get no sequence number, so ID_PEDIDOITEM stays contiguous
                    // over the imported items only.
                    while (!cursor.isAfterLast()) {
                        int nCODIGOPRODUTOAUX = BeeUtils.getCursorInt(cursor, "CODIGO");
                        int nIdItemGrade = BeeUtils.getCursorInt(cursor, "ID_ITEMGRADE");
                        percDesconto = 0;
                        if (possuiDesconto) {
                            percDesconto = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");
                        }
                        int nFaturado = BeeUtils.getCursorInt(cursor, "FATURADO");
                        String sUnidadeSigla = String.valueOf(BeeUtils.getCursorStr(cursor, "UNIDADE_SIGLA"));

                        if (!verificaSaldo(nCODIGOPRODUTOAUX, nIdItemGrade, 0, nFaturado)) {
                            cursor.moveToNext();
                            continue;
                        }

                        try {
                            cursorProduto = db_r3Att.rawQuery("select DESCRICAO, VENDA FROM PRODUTOS where CODIGO = " + nCODIGOPRODUTOAUX, null);
                            cursorProduto.moveToFirst();
                            float fVlrUnitario = BeeUtils.getCursorFloat(cursorProduto, "VENDA");

                            Cursor cursorTabPreco = null;
                            try {
                                // The price is resolved in this order: the client-specific table
                                // price (fl_pessoa 'C' linked to this client), then the general
                                // table price (fl_pessoa 'V' linked to pessoa 0 and not to this
                                // client), then the unit value. If no row matches, the
                                // PRODUTOS.VENDA value read above is kept.
                                cursorTabPreco = db_r3Att.rawQuery("select coalesce(tbpc.precovenda,tbpv.precovenda,pu.vl_unidade) as " + strVlrUnitario + " from PRODUTOS_UNIDADE pu  left join PRODUTOS_TABPRECO tbpc on (tbpc.item = pu.id_item and tbpc.unidademedida = pu.sg_unidade and tbpc.fl_pessoa = 'C' and exists(select 1 from PRODUTOS_TABPRECO_PES tbpcp where tbpcp.tabelapreco = tbpc.tabelapreco and tbpcp.pessoa = " + Cliente.getInstance().id + ")) " +
                                        "left join PRODUTOS_TABPRECO tbpv on (tbpv.item = " + sTabelaPrecoParaUsar[0] + " and tbpv.unidademedida = pu.sg_unidade and tbpv.fl_pessoa = 'V' and exists(select 1 from PRODUTOS_TABPRECO_PES tbpvp where tbpvp.tabelapreco = tbpv.tabelapreco and tbpvp.pessoa = 0) and not exists(select 1 from produtos_tabpreco_pes tbpvp where tbpvp.tabelapreco = tbpv.tabelapreco and tbpvp.pessoa = " + Cliente.getInstance().id + "))where pu.id_item=" + nCODIGOPRODUTOAUX + " and pu.sg_unidade = ? order by sg_unidade limit 1", new String[]{sUnidadeSigla});

                                if (!cursorTabPreco.isAfterLast()) {
                                    cursorTabPreco.moveToFirst();
                                    fVlrUnitario = BeeUtils.getCursorFloat(cursorTabPreco, strVlrUnitario);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                cursorTabPreco.close();
                            }

                            // This runs only when every earlier source gave zero or less. It
                            // retries the client table price without the unit table join, so a
                            // client price still applies when PRODUTOS_UNIDADE has no row for this
                            // unit.
                            if (fVlrUnitario <= 0) {
                                try {
                                    cursorTabPreco = db_r3Att.rawQuery("select PRECOVENDA from produtos_tabpreco tbpc where tbpc.item = " + nCODIGOPRODUTOAUX + " and tbpc.unidademedida = ? and exists(select 1 from produtos_tabpreco_pes tbpcp where tbpcp.tabelapreco = tbpc.tabelapreco and tbpcp.pessoa = " + Cliente.getInstance().id + ")", new String[]{sUnidadeSigla});
                                    if (!cursorTabPreco.isAfterLast()) {
                                        cursorTabPreco.moveToFirst();
                                        fVlrUnitario = BeeUtils.getCursorFloat(cursorTabPreco, "PRECOVENDA");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    cursorTabPreco.close();
                                }
                            }
                            // The discount percentage is applied to the resolved unit price. For
                            // example, 20.00 at 10% gives a discount of 2.00 and a VALOR of 18.00.
                            float fVlrDesconto = (fVlrUnitario * percDesconto) / 100;
                            try {
                                db_r3.execSQL(" INSERT INTO PEDIDOITEM (" +
                                        "   PEDIDO  " +
                                        ",REGISTRO  " +
                                        ",ID_PEDIDOITEM  " +
                                        ",EMPRESA  " +
                                        ",TROCA  " +
                                        ",CLIENTE  " +
                                        ",NOME  " +
                                        ",ESPECIE  " +
                                        ",CONDICAO  " +
                                        ",OBSV1  " +
                                        ",OBSV2  " +
                                        ",CODIGO  " +
                                        ",DESCRICAO  " +
                                        ",UNIDADE  " +
                                        ",EMBALAGEM  " +
                                        ",QE" +
                                        ",QTDE  " +
                                        ",VLRNORMAL  " +
                                        ",VLRDESC  " +
                                        ",PERCDESC  " +
                                        ",QEC  " +
                                        ",VALOR  " +
                                        ",VLRFRETE  " +
                                        ",ID_LOCALESTOQUE  " +
                                        ",ID_ITEMGRADE  " +
                                        ",ID_ITEMSERIAL  " +
                                        ",ID_CODIGOBARRAS_SERIAL  " +
                                        ",ID_PEDIDO_ORIGEM  " +
                                        ",ID_PEDIDO_ITEM_ORIGEM  " +
                                        ",ID_TABELAPRECO  " +
                                        ",SALDO  " +
                                        ",FL_TROCA  " +
                                        ",QT_DEVOLVIDO  " +
                                        ",FL_TIPOITEM  " +
                                        ",DS_OBSERVACAO  " +
                                        ") VALUES ( " +
                                        "" +
                                        "?" +
                                        ",?" +
                                        ",?" +
                                        ",0" + idEmpresa +
                                        ",'N'" + //troca
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",''" + //obsv1
                                        ",''" + //obsv2
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",'0'" + //qe
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",?" +
                                        ",'0'" + //qec
                                        ",?" +
                                        ",'0'" + //valor frete
                                        ",'0'" + //id local de estoque
                                        "," + null + //id item grade
                                        "," + null + //id item serial
                                        "," + null +//id codigo de barras
                                        ",?" + //id pedido origem
                                        "," + null + //id pedido item origem
                                        "," + null + //id tabela preço
                                        ",'" + "0" + "'" + //saldo
                                        ",'" + "N" + "'" + //flag de troca
                                        ",'" + "0" + "'" + //qt_devolvido
                                        ",'" + "N" + "'" + //FL_TIPOITEM
                                        ",'" + "" + "')",
                                        new Object[]{
                                                String.valueOf(cCodigoNovo),
                                                String.valueOf(cCodigoNovo),
                                                String.valueOf(++iSeq),
                                                String.valueOf(Cliente.getInstance().id),
                                                String.valueOf(Cliente.getInstance().nome),
                                                String.valueOf(cEspecie.codigo),
                                                String.valueOf(cCondicao.codigo),
                                                String.valueOf(BeeUtils.getCursorInt(cursor, "CODIGO")),
                                                String.valueOf(BeeUtils.getCursorStr(cursorProduto, "DESCRICAO")),
                                                sUnidadeSigla,
                                                sUnidadeSigla,
                                                String.valueOf(nFaturado),
                                                String.valueOf(fVlrUnitario),
                                                String.valueOf(fVlrDesconto),
                                                String.valueOf(percDesconto),
                                                String.valueOf(fVlrUnitario - fVlrDesconto),
                                                String.valueOf(cPedidoExt)
                                        }
                                );

                                cursorProduto.close();
                                cursor.moveToNext();
                            } catch (Exception e) {
                                e.printStackTrace();
                                BeeMsg.showMessage(getActivity(), "Erro", "Ocorreu um erro durante o processo!");
                                return false;
                            }
                        } catch (Exception e) {
                            BeeMsg.showMessage(getActivity(), "Erro", "Ocorreu um erro durante o processo!");
                            return false;
                        }
                    }
                }
                // The list is reopened only after every item has been processed, so the new rows
                // appear in a single refresh.
                cursor.close();
                setActionBarSubTitle("Venda interna: " + cCodigoNovo);

                AbrePedido();
                BeeUtils.esconderTeclado(getActivity(), getView());
                BeeMsg.showToast(getActivity(), "Venda importada com sucesso!");
                return true;
            } catch (Exception e) {
                BeeMsg.showMessage(getActivity(), "Erro", "Ocorreu um erro durante o processo!");
                return false;
            }
        } else {
            BeeMsg.showMessage(getActivity(), "Atenção", "Nenhuma venda encontrada para esse cliente!");
            return false;
        }
    }

    public boolean mostrarListaProdutos() {
        ShowProdutos();
        return true;
    }

    public boolean ordemCodigo() {
        saveConfigOrder(0);
        AbrePedido();
		return true;
	}
	
	public boolean ordemDescricao() {
        saveConfigOrder(1);
        AbrePedido();
        return true;
	}

	public boolean ordemInsercao() {
        saveConfigOrder(2);
        AbrePedido();
        return true;
	}

	/**
	 * Every row of configlocal is updated, so the chosen order is stored as one setting shared by
	 * all sales: 0 orders by code, 1 by description, 2 by insertion.
	 */
	private void saveConfigOrder(int ordem) {
		db_r3.execSQL("update configlocal" +
			" set vendaitem_ordem = "+ordem);
	}

    /**
     * Returns the stored value, or -1 when configlocal has no row. strFiltroOrdem is changed only
     * for 0, 1 or 2; any other value keeps the previous filter.
     */
    public int readConfigOrder() {
		Cursor cursor = null;
		int ordem = -1;
        try {
            cursor = db_r3.rawQuery("select vendaitem_ordem from configlocal", null);
			if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
				ordem = BeeUtils.getCursorInt(cursor, "vendaitem_ordem");
				switch (ordem) {
				case 0:
					strFiltroOrdem = " order by codigo";
					break;
				case 1:
					strFiltroOrdem = " order by descricao";
					break;
				case 2:
					strFiltroOrdem = " order by id_pedidoitem";
					break;
				}
            }
        } finally {
            cursor.close();
        }
		return ordem;
	}

	private void preparaEdicao() {
		// Editing is enabled unless a printed order is blocked, the order is a contingency NF-e,
		// or it was opened only to view. Nothing here sets the flag back to false.
		if((!cPedidoImpresso || !cBloqPedidoImpresso) && !cPedidoImpressoNFeContingencia && !(BeeUtils.getExtrasBol(extras, "VISUALIZAR"))){
			enabledEditar = true;
		}
	}
	
	private void preparaRegistro(View v) {
		HolderVendaCad holderVendaCad = (HolderVendaCad) v.getTag();
		aryParams = holderVendaCad.model.getParams().split("\\|");
		// The eighth field of the pipe-separated params decides whether option 4 edits the item or
		// exchanges it.
		if (opcaoSelecionada == 4) {
			if (aryParams[7].equals("S")) {
				tipoOpcaoAlterar = TIPO_ALTERAR.TP_ALTERAR;
			} else {
				tipoOpcaoAlterar = TIPO_ALTERAR.TP_TROCAR;
			}
		}

		// The unit is the eleventh field, and it is optional. Shorter param strings leave the unit
		// empty.
		if (aryParams.length > 10) {
			cUnidadeItem = aryParams[10];
		} else {
			cUnidadeItem = "";
		}
		// The item code is taken from the view id, which means each list row's id must be set to
		// the code of its item.
		cCodigoItem = v.getId();
		preparaEdicao();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.activity_pedidocadform, container, false);
	}

	@Override
	public void inserirDadosIniciais() {
		AbrePedido();
	}
}
