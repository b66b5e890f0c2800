package bee.mobile.form.cadastro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import bee.mobile.R;
import bee.mobile.classes.Cliente;
import bee.mobile.form.lista.GruposLista;
import bee.mobile.form.lista.ProdutosConsignadosListaForm;
import bee.mobile.form.lista.ProdutosForm;
import bee.mobile.form.lista.ProdutosLista;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePedidoUtils;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import java.util.ArrayList;

public class PedidoCadForm extends BeeFragmentVendaCad {
    private boolean TipoDocSel;
    private boolean flSalvar;
    private int idEmpresa;
    private int idEquipamento;
    Especie cEspecie;
    Condicao cCondicao;
    double nDescPercTotal;
    double nDescVlrTotal;
    double nAcreVlrTotal;
    double nValorTotal;
    String cCodigoNovo;
    String cPedidoExt;
    boolean mClienteFinanceiroBloqueado;
    boolean bolParcelamentoBloqueado;
    boolean tipoOrcamento;
    SQLiteDatabase db_r3;
    SQLiteDatabase db_r3Att;
    boolean enabledEditar;
    private xConfig xconfig;
    Doc cTipoDoc;
    boolean flBloqAltParcelamento;
    boolean flAlteraValorSemDesconto;

    float nItemPerfilDesconto;
    boolean flRegraPerFilDesconto;
    int opcaoSelecionada;
    private LinearLayout pnlFlex;
    private LinearLayout pnlDescontoBoleto;

    ArrayList<Condicao> aCondicao;

    EditText txtObservacao;
    EditText txtNota;
    EditText txtComissao;
    EditText txtFlex;
    EditText txtDescontoBoleto;
    Button btnDataEntrega;

    /**
     * Opens the item screen for the current order, passing the whole header in the bundle. Editing
     * permission is refreshed first, and a document type must already be chosen. The
     * strCodigoBarras value is forwarded so the list can start from a scanned code.
     */
    public void ShowProdutos(String strCodigoBarras) {
        preparaEdicao();
        if (!enabledEditar) {
            BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
            return;
        }
        if (!TipoDocSel) {
            util util = new util();
            util.showmessage(getActivity(), "Atenção", "Selecione o tipo de documento primeiro.");
            return;
        }

        Bundle bundle = new Bundle();

        Class cClasse;
        // Consignment orders always use their own list. Otherwise the new item list setting picks
        // either the product list or the group list, based on the search mode.
        if (opcaoSelecionada == 2) //tipo de pedido de consignacao
            cClasse = ProdutosConsignadosListaForm.class;
        else if (BeeUtils.getParamLocalBol("utilizanovalistaitem", "1", BeeDB.getDB3())) {
            if ((!BeeUtils.getParamLocalBol("produto_pesquisa", "2", BeeDB.getDB3()))) {
                cClasse = ProdutosLista.class;
            } else {
                cClasse = GruposLista.class;
            }
        }
        else
            cClasse = ProdutosForm.class;

        bundle.putSerializable("CONFIG", xconfig);
        bundle.putString("DIGITA", "S");
        bundle.putString("CDIGITAPEDIDO", "S");
        bundle.putString("PEDIDO", cCodigoNovo);
        bundle.putString("CPEDPEDIDO", cCodigoNovo);
        bundle.putString("CLIENTE", Cliente.getInstance().id);
        bundle.putString("CPEDCLIENTE", Cliente.getInstance().id);
        bundle.putString("CPEDESPECIE", cEspecie.codigo);
        bundle.putString("CPEDCONDICAO", cCondicao.codigo);
        bundle.putString("NOME", Cliente.getInstance().nome);
        bundle.putString("CPEDNOME", Cliente.getInstance().nome);
        bundle.putString("ESPECIE", cEspecie.codigo);
        bundle.putString("CONDICAO", cCondicao.codigo);
        bundle.putString("OBSV1", txtObservacao.getText().toString());
        bundle.putString("OBSV2", "");
        bundle.putString("TIPOPED", cTipoDoc.descricao);
        bundle.putString("CTIPOPED", cTipoDoc.descricao);
        bundle.putString("CTIPODOC", cTipoDoc.docTipo);
        bundle.putString("ENVIAR", "Enviar");
        bundle.putString("NRNOTA", txtNota.getText().toString());
        bundle.putBoolean("ORCAMENTO", tipoOrcamento);
        bundle.putString("DATAENTREGA", btnDataEntrega.getText().toString());
        bundle.putDouble("VLRTOTALPEDIDO", nValorTotal);
        bundle.putString("TIPOESTOQUE", cTipoDoc.tipoEstoque);
        bundle.putInt("CODIGOESTOQUE", cTipoDoc.codEstoque);
        bundle.putString("CTRLSALDO", cTipoDoc.ctrlSaldo);
        bundle.putInt("OPCAOSELECIONADA", opcaoSelecionada);
        perfDesc();
        // This client passes -1 so no discount profile limit applies.
        bundle.putFloat("CPERFILDESCONTO", (BeeTnc.isComprePronto() ? -1f : nItemPerfilDesconto));
        bundle.putBoolean("FL_REGRA_PERFILDESCONTO", flRegraPerFilDesconto);
        bundle.putBoolean("FL_ALTERA_VALOR_SEM_DESC", flAlteraValorSemDesconto);
        bundle.putInt("ID_DOC", cTipoDoc.idDoc);
        bundle.putString("FL_DOC", cTipoDoc.doc);
        bundle.putInt("ID_BEM", idEquipamento);
        bundle.putInt("ID_EMPRESA", idEmpresa);
        bundle.putString("FL_PARCELAMENTO_PROPRIO", getParcelamentoProprioStr());
        bundle.putString("FL_CREDITO", getCreditoStr());
        bundle.putString("FL_NEOGRID", getNeoGridStr());
        bundle.putString("CODIGOBARRAS", strCodigoBarras);
        bundle.putString("PE_FLEX_BONIFICACAO", getPeFlexBonificacao());
        bundle.putString("VL_DESCONTO_BOLETO", getVlDescontoBoleto());
        bundle.putInt("TABELAPRECO", cCondicao.tabelaPreco);
        bundle.putBoolean("TIPOMENU_BACK", true);

        BeeUtils.navegacao(cClasse, bundle, true, this, 1);
    }

    /**
     * Returns the literal text "null" when the field does not apply or is empty, so the value can
     * go straight into SQL. Otherwise the value is prefixed with "0", for example 0 + "5.0" gives
     * "05.0".
     */
    public String getPeComissao() {
        if (!(BeeUtils.comissaoEspecifica()) || txtComissao.getText().toString().isEmpty())
            return "null";
        return "0" + BeeUtils.editTextToFloat(txtComissao);
    }

    /**
     * Only counts when the flex panel is visible; a hidden or empty field gives "null".
     */
    public String getPeFlexBonificacao() {
        if (pnlFlex.getVisibility() != View.VISIBLE || txtFlex.getText().toString().isEmpty())
            return "null";
        return "0" + BeeUtils.editTextToFloat(txtFlex);
    }

    /**
     * Only counts when the boleto discount panel is visible; a hidden or empty field gives "null".
     */
    public String getVlDescontoBoleto() {
        if (pnlDescontoBoleto.getVisibility() != View.VISIBLE || txtDescontoBoleto.getText().toString().isEmpty())
            return "null";
        return "0" + BeeUtils.editTextToFloat(txtDescontoBoleto);
    }

    public boolean deixaBoletoAVista() {
        return BeeTnc.isSaEletronicos() || BeeTnc.isBeneTu() || BeeTnc.isJlRacoes();
    }

    public void ShowCondicaoPagamento() {
        // A saved order paid by boleto (BOL, BOLT or a description containing BOLETO) cannot
        // change its condition once a boleto row exists for it.
        if ( !"Novo".equals(cCodigoNovo) && ( cEspecie.codigo.equalsIgnoreCase("BOL") || cEspecie.codigo.equalsIgnoreCase("BOLT") || cEspecie.descricao.toUpperCase().contains("BOLETO" ) ) ) {
            Cursor cBoleto = BeeUtils.getCursor("select * from boleto b where b.id_pedido = "+cCodigoNovo, db_r3);
            if (cBoleto.getCount() > 0) {
                BeeMsg.showMessage(getActivity(), "Atenção", "Não é possível alterar a condição de pagamento, pois um boleto já foi emitido!");
                return;
            }
        }

        // A document with its own payment form and a fixed condition, or a client whose own
        // installment plan is blocked, cannot pick a condition at all.
        if (cTipoDoc.codFormaPagto > 0 && !(cTipoDoc.condicao.isEmpty())) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Consta no sistema que este documento possui condição de pagamento fixo!");
        } else if (bolParcelamentoBloqueado) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Consta no sistema que este cliente possui parcelamento próprio bloqueado, você não pode alterar a espécie e nem o prazo de pagto.");
        } else {

            carregaCondicao("");

            String[] asitem = new String[aCondicao.size()];
            final CharSequence[] items;

            items = asitem;
            for (int i = 0; i < aCondicao.size(); i++) {
                asitem[i] = aCondicao.get(i).descricao;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Condição Pagamento...");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // A client with a financial block on a document that enforces it may only pick
                    // cash conditions.
                    if (mClienteFinanceiroBloqueado && cTipoDoc.bloquearAVista && !aCondicao.get(item).aVista) {
                        BeeMsg.showMessage(getActivity(), "Atenção", "Cliente bloqueado. Apenas é aceito condição à vista!");
                    } else {
                        // For exchange documents linked to an external order, the total is
                        // reloaded from the exchange value first, so the checks below use the
                        // current amount.
                        if ("TRC".equals(cTipoDoc.docTipo) && BeeUtils.verificaSeInteiroERetorna(cPedidoExt) > 0) {
                            nValorTotal = BeePedidoUtils.getValorTroca(db_r3, BeeUtils.verificaSeInteiroERetorna(cCodigoNovo));
                        }
                        // The last entry of the list opens the custom installment screen. It is
                        // offered only when the order has a value and the payment type is neither
                        // DIN nor PIX. The order is saved first so the financial screen works on
                        // stored data. Its total is net of surcharge and discount, for example 100
                        // + 5 - 10 = 95.
                        if (item == items.length - 1 && nValorTotal > 0 && !cEspecie.codigo.equals("DIN") && !cEspecie.codigo.equals("PIX")) {
                            SalvaPedido(true);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("CONFIG", xconfig);
                            bundle.putString("PEDIDO", cCodigoNovo);
                            bundle.putString("CPEDPEDIDO", cCodigoNovo);
                            bundle.putDouble("VALORTOTAL", nValorTotal + nAcreVlrTotal - nDescVlrTotal);
                            bundle.putDouble("VALORMINIMOPARCELA", cEspecie.minimoParcela);
                            bundle.putBoolean("BLOQ_ALT_PARCELAMENTO", flBloqAltParcelamento);
                            // verifica se permite editar e lanca no bundle.
                            preparaEdicao();
                            bundle.putBoolean("PERMITE_GRAVAR", enabledEditar);
                            BeeUtils.navegacao(PedidoCadForm_Financeiro.class, bundle, true, PedidoCadForm.this, 2);
                        } else {
                            // The last entry with a zero or negative total cannot be split into
                            // installments, so the choice is refused here.
                            if (item == items.length - 1 && nValorTotal <= 0) {
                                BeeMsg.showMessage(getActivity(), "Atenção", "Documento deve ter valor para parcelamento personalizado!");
                                return;
                            }

                            if (!aCondicao.get(item).aVista && (cEspecie.codigo.equals("DIN") || cEspecie.codigo.equals("PIX"))) {
                                BeeMsg.showMessage(getActivity(), "Atenção", "Não é possível realizar parcelamento com Forma de Pagamento em Dinheiro!");
                                return;
                            }

                            if (!"Novo".equals(cCodigoNovo)) {
                                // Any installment rows already stored for a saved order are
                                // dropped when a preset condition replaces the custom one. A new
                                // order ("Novo") has no rows yet.
                                db_r3.delete("PARCELA", "PEDIDO=" + cCodigoNovo, null);
                            }
                        }

                        // Boleto payment cannot use a cash condition, except for the clients
                        // listed in deixaBoletoAVista.
                        if (!deixaBoletoAVista() && aCondicao.get(item).aVista && cEspecie.descricao.toUpperCase().contains("BOLETO")) {
                            BeeMsg.showMessage(getActivity(), "Atenção", "Forma de pagamento definida como \"" + cEspecie.descricao + "\". Nesse caso a condição não pode ser à vista!");
                            return;
                        }

                        //Verifica permissões alterar condições de pagamento.
                        if (!enabledEditar) {
                            BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
                            return;
                        }

                        int iTabelaPrecoAtual = cCondicao.tabelaPreco;
                        // A change of price table on an order that already has items asks before
                        // recalculating. Choosing "No" leaves cCondicao untouched, so the previous
                        // condition stays in force.
                        if (vendaPossuiItens() && iTabelaPrecoAtual != aCondicao.get(item).tabelaPreco) {
                            Boolean mensagemCondicaoSemTabela = (aCondicao.get(item).tabelaPreco != 0 ? false : true);
                            AlertDialog.Builder builderConf = new AlertDialog.Builder(getActivity());
                            builderConf.setTitle("Atenção");
                            builderConf.setIcon(R.drawable.ic_icone_venda_alerta);
                            String msgAviso;
                            String textoBotaoNao;
                            if (mensagemCondicaoSemTabela) {
                                msgAviso = "Condição selecionada não possui tabela de preço, deseja trocar a condição e recalcular os valores da venda?";
                                textoBotaoNao = "Não, voltar à condição anterior";
                            } else {
                                msgAviso = "Tabela de preço da condição selecionada é diferente da tabela de preço atual, deseja recalcular os valores da venda?";
                                textoBotaoNao = "Não";
                            }
                            builderConf.setMessage(msgAviso);
                            builderConf.setNegativeButton(textoBotaoNao, (dialog1, which1) -> {
                            }); /** nao faz nada.*/
                            builderConf.setPositiveButton("Sim", (dialog1, which1) -> {
                                cCondicao = aCondicao.get(item);
                                setCondicao();
                                // An automatic discount is applied only when no manual discount or
                                // surcharge exists and the total is positive, so a discount typed
                                // by hand is never overwritten. The steps must run in order:
                                // discount value, then net value, then the visible total.
                                if (cCondicao.percDescAutomatico != null && cCondicao.percDescAutomatico > 0 && nDescVlrTotal == 0 && nAcreVlrTotal == 0 && nValorTotal > 0) {
                                    // aplicar descontos.
                                    nAcreVlrTotal = 0;
                                    nDescPercTotal = cCondicao.percDescAutomatico;
                                    calculaValorDesconto();
                                    calculaValorLiquido();
                                    ajustaTotalVisivel();
                                }
                                // Prices are recalculated after the condition and discount are
                                // set. The order is then saved and reopened so the screen shows
                                // the new item values.
                                recalculaTabelaPreco();
                                flSalvar = true;
                                SalvaPedido(true);
                                AbrePedido();
                            }); /** recalcular os valores da venda */
                            builderConf.show();
                        } else {
                            cCondicao = aCondicao.get(item);
                            setCondicao();
                            if (cCondicao.percDescAutomatico != null && cCondicao.percDescAutomatico > 0 && nDescVlrTotal == 0 && nAcreVlrTotal == 0 && nValorTotal > 0) {
                                // aplicar descontos.
                                nAcreVlrTotal = 0;
                                nDescPercTotal = cCondicao.percDescAutomatico;
                                calculaValorDesconto();
                                calculaValorLiquido();
                                ajustaTotalVisivel();
                            }
                            flSalvar = true;
                            SalvaPedido(true);
                        }
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Rewrites VALOR of every item of the current order with the price taken from the selected
     * condition's source. It must run after cCondicao is replaced, because it reads
     * cCondicao.tabelaPreco. Item discounts are not reapplied here; the new value is the raw list
     * price.
     */
    public void recalculaTabelaPreco() {
        float pVlrLiquido;
        StringBuilder cSQL;
        Cursor cItens = db_r3.rawQuery("select ID_PEDIDOITEM, CODIGO, ID_ITEMGRADE from PEDIDOITEM where pedido = " + cCodigoNovo, null);
        cItens.moveToFirst();
        cSQL = new StringBuilder();
        while (!cItens.isAfterLast()) {

            int iIdPedItem = cItens.getInt(cItens.getColumnIndex("ID_PEDIDOITEM"));
            int iIdItem = cItens.getInt(cItens.getColumnIndex("CODIGO"));
            int iIdItemgrade = cItens.getInt(cItens.getColumnIndex("ID_ITEMGRADE"));

            Cursor cTabelaPreco;
            // The price source depends on the condition: a positive tabelaPreco reads
            // PRODUTOS_TABPRECO (narrowed by grade when the item has one), otherwise a graded item
            // reads PRODUTOS_GRADE, and a plain item reads PRODUTOS. A tabelaPreco of zero means
            // the condition has no price table.
            if (cCondicao.tabelaPreco > 0) {
                String sGradeQuery = "";
                if (iIdItemgrade > 0) {
                    sGradeQuery = " and id_itemgrade = " + iIdItemgrade;
                }
                cTabelaPreco = BeeUtils.getCursor("select precovenda from PRODUTOS_TABPRECO where tabelapreco = " + cCondicao.tabelaPreco + " and item = " + iIdItem + sGradeQuery, db_r3Att);
            } else if (iIdItemgrade > 0) {
                cTabelaPreco = BeeUtils.getCursor("select vl_valor from PRODUTOS_GRADE where id_item = " + iIdItem + " and id_itemgrade = " + iIdItemgrade, db_r3Att);
            } else {
                cTabelaPreco = BeeUtils.getCursor("select venda from PRODUTOS where id_item = " + iIdItem, db_r3Att);
            }

            // The price lookup is expected to return a cursor already positioned on its first row,
            // since getFloat(0) is read with no move; that rests on BeeUtils.getCursor. If the
            // lookup finds no row, reading column 0 fails, so every item must have a price in the
            // source chosen above.
            pVlrLiquido = cTabelaPreco.getFloat(0);

            // The builder is reused for each item, so it is cleared first; otherwise each UPDATE
            // would carry the text of the one before it.
            cSQL.setLength(0);
            cSQL.append("UPDATE PEDIDOITEM SET ");
            cSQL.append("VALOR = " + pVlrLiquido);
            cSQL.append(" where PEDIDO = " + cCodigoNovo);
            cSQL.append(" and   ID_PEDIDOITEM = " + iIdPedItem);

            db_r3.execSQL(cSQL.toString());

            if (cTabelaPreco != null)
                cTabelaPreco.close();

            cItens.moveToNext();
        }
        cItens.close();
    }
}
