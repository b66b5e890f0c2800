package bee.mobile.form.cadastro;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import bee.mobile.classes.Cliente;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeNFeContingencia;
import bee.mobile.utils.BeePedidoUtils;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import java.util.ArrayList;

public class PedidoCadForm extends BeeFragmentVendaCad {
    String cCodigoPedido, cCodigoNovo;
    boolean cPedidoImpresso, cBloqPedidoImpresso, cPedidoImpressoNFeContingencia;
    boolean bolPedVencido;
    private int idEmpresa;
    double nDescVlrTotal, nAcreVlrTotal;
    Bundle extras;
    Button btnDataEntrega;
    SQLiteDatabase db_r3, db_r3Att;
    Doc cTipoDoc;
    Condicao cCondicao;
    Especie cEspecie;
    TextView lblTotal;
    double nValorTotal, nValorLiquido, nTotalCusto;
    ArrayList<String> aItemPed;
    Integer tipoImpressora;
    boolean enabledEditar;
    Button btnTipoDocto;
    EditText txtNota, txtObservacao;
    double cFrete;
    private xConfig xconfig;
    private TIPO_ALTERAR tipoOpcaoAlterar;
    private FrameLayout mFrameLayoutProdutos;


    private enum TIPO_ALTERAR {
        TP_ALTERAR, TP_TROCAR, TP_DEVOLVER
    }

    private void ajustaTotalVisivel() {

        // Surcharge, discount and freight lines appear only when positive; the total always
        // includes freight, e.g. net 100.00 plus freight 10.00 shows "Total: 110.00".
        String cTotal = (nAcreVlrTotal > 0 ? "Acrés.: " +
                BeeUtils.formataNumeroVendaValor(nAcreVlrTotal) + "\n" : "") +
                (nDescVlrTotal > 0 ? "Desc.: " +
                        BeeUtils.formataNumeroVendaValor(nDescVlrTotal) + "\n" : "") +
                (cFrete > 0 ? "Frete: " +
                        BeeUtils.formataNumeroVendaValor(cFrete) + "\n" : "") + "Total: " +
                BeeUtils.formataNumeroVendaValor(nValorLiquido + cFrete) +
                (BeeUtils.getParamEmpresaBol("FL_PERMISSAO_EXIBI_CUSTO", "S", db_r3Att, idEmpresa) ?

                        (
                                "\nCusto: " + BeeUtils.formataNumeroVendaValor(nTotalCusto) +
                                        "(" + BeeUtils.formataNumeroVendaValor(nTotalCusto *  100 / (nValorLiquido + cFrete)) +
                                        "%)"
                        ) : ""

                );

        lblTotal.setText(cTotal);
    }

    private void desabilitaCampoTipoDocto() {
        // The document type stays editable only for a "DPE" document that is not overdue with the
        // permission flag set, or always under the isDicaseiros configuration.
        if ((BeeTnc.isTncPodeAlterarDocumento() && "DPE".equals(cTipoDoc.docTipo) && !bolPedVencido) || BeeTnc.isDicaseiros())
            btnTipoDocto.setEnabled(true);
        else
            btnTipoDocto.setEnabled(false);
    }

    private void desabilitaCampo() {
        if (mFrameLayoutProdutos.getVisibility() == View.VISIBLE)
            setVisibleFloatingAction();
        else
            setInvisibleFloatingAction();

        // Read-only mode wins over the option-based branches: a printed order with blocking
        // enabled, an order whose contingency NF-e was already printed, or a view-only open.
        if ((cPedidoImpresso && cBloqPedidoImpresso) || cPedidoImpressoNFeContingencia || BeeUtils.getExtrasBol(extras, "VISUALIZAR")) {
            // se pedido possuir sido ou está configurado para bloquear alterações em pedidos impressos..
            enabledEditar = false;
            btnDataEntrega.setEnabled(false);

            habilitaEspecie(true);
            habilitaPrazo(true);

            setInvisibleFloatingAction();

            txtNota.setEnabled(false);
            txtObservacao.setEnabled(false);

            desabilitaCampoTipoDocto();
        } else if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 3 || BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 4) { //devolução ou alterar
            btnDataEntrega.setEnabled(false);
            habilitaEspecie(true);
            habilitaPrazo(true);

            setInvisibleFloatingAction();

            txtNota.setEnabled(false);
            txtObservacao.setEnabled(false);

            desabilitaCampoTipoDocto();

            if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 4)
                tipoOpcaoAlterar = TIPO_ALTERAR.TP_ALTERAR;
            else
                tipoOpcaoAlterar = TIPO_ALTERAR.TP_DEVOLVER;
        } else {
            // Passing false here is the editable case; passing true in the other branches locks
            // species and payment term.
            habilitaEspecie(false);
            habilitaPrazo(false);
        }
    }

    public void verificaBloqImpressao() {
        try {
            Cursor cursor = null;
            cPedidoImpresso = false;
            // The flag is reset first so a missing order row reads as not printed.
            cursor = db_r3.rawQuery("select * from PEDIDO where pedido=" + cCodigoNovo, null);
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                cPedidoImpresso = BeeUtils.getCursorStr(cursor, "IMPRESSO").equals("1");
            }
            cursor.close();
            cPedidoImpressoNFeContingencia = BeeNFeContingencia.nfeJaImpressa(BeeUtils.verificaSeInteiroERetorna(cCodigoNovo));

            // cBloqPedidoImpresso is not reset, so if the company row is missing or the query
            // fails it keeps its previous value.
            cursor = db_r3Att.rawQuery("select * from empresa_cad where id_empresa = " + idEmpresa, null);
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                cBloqPedidoImpresso = (cursor.getString(cursor.getColumnIndex("FL_BLOQUEAR_PEDIDO_IMPRESSO")).equals("S"));
            }
            cursor.close();

        } catch (Exception ex) {
        }
    }

    private boolean isPossuiVendaAbaixoLimiteParcelamentoProprio() {
        SQLiteDatabase db2 = BeeDB.getDB3_user();
        SQLiteDatabase db3;
        double nValorMinimo = 0;

        // Without the main database the installment check cannot run and reports false.
        try {
            db3 = BeeDB.getDB3();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        try {
            String cCodigoEspecie, cCodigoCondicaoPagto;

            cCodigoEspecie = cEspecie.codigo;
            cCodigoCondicaoPagto = cCondicao.codigo;


            Cursor cursorEspecie = null, cursorCliente = null;
            try {

                // Species code "9999" means the species is resolved through the client's own
                // payment form description instead of the short code.
                if (cCodigoEspecie.equals("9999")) {
                    cursorCliente = db2.rawQuery("SELECT * FROM CLIENTES WHERE CODIGO = ?",
                            new String[]{String.valueOf(Cliente.getInstance().id)});
                    String cDescrEspecie = "";
                    if (cursorCliente != null && cursorCliente.moveToFirst())
                        cDescrEspecie = cursorCliente.getString(cursorCliente.getColumnIndex("DS_FORMA_PAGTO"));
                    cursorEspecie = db2.rawQuery("SELECT * FROM ESPECIE WHERE DESCRICAO = ?",
                            new String[]{String.valueOf(cDescrEspecie)});
                } else
                    cursorEspecie = db2.rawQuery("SELECT * FROM ESPECIE WHERE RESUMIDO = ?", new String[]{cCodigoEspecie});

                if (cursorEspecie != null && cursorEspecie.moveToFirst())
                    nValorMinimo = cursorEspecie.getDouble(cursorEspecie.getColumnIndex("VALORMINIMOPARC"));
            } finally {
                if (cursorEspecie != null)
                    cursorEspecie.close();

                if (cursorCliente != null)
                    cursorCliente.close();
            }

            // A minimum of zero, including when no species row matched, disables the check.
            if (nValorMinimo > 0) {
                Cursor cursorCnt = null;
                try {
                    cursorCnt = db3.rawQuery("select * from PARCELA where PEDIDO = " + cCodigoPedido, null);
                    int qtdeParc = cursorCnt.getCount();
                    // sem parcelas gravadas, usa a quantidade de dias da condição de pagamento
                    if (qtdeParc == 0) {
                        int nQtdDias = BeeUtils.getCursorStr(db2,
                                "select ds_dias from CONDICAO where codigo = " + cCodigoCondicaoPagto).split(",").length;
                        qtdeParc = nQtdDias;
                    }

                    if (qtdeParc > 0) {
                        double cValorVenda = this.nValorTotal;
                        // The gross total nValorTotal is used, not the net value, e.g. 300.00 over
                        // 3 installments is 100.00 each, checked against VALORMINIMOPARC.
                        double valorParcela = cValorVenda / qtdeParc;

                        if (valorParcela < nValorMinimo)
                            return true;
                    }
                } finally {
                    if (cursorCnt != null)
                        cursorCnt.close();
                }
            }

            return false;

        } catch (Exception ex) {
            return false;
        }
    }

    private void msgImpressao() {
        BeeMsg.showAlertYesNo(getActivity(), "Confirma a impressão?",
                "Não", (dialogInterface, i) -> {
                },
                "Sim", (dialogInterface, i) -> {
                    ImprimeOld();
                });
    }

    private void msgNfe() {
        // Declining contingency does not cancel; it falls through to the normal print
        // confirmation.
        BeeMsg.showAlertYesNo(getActivity(), "Gerar NF-e em Contingência?\nDocumento é gerado em modo off-line.",
                "Não", (dialogInterface, i) -> {
                    msgImpressao();
                },
                "Sim", (dialogInterface, i) -> {
                    GeraNFe();
                });
    }

    public void confirmaImpressao() {
        // The contingency prompt needs printer type 2, a document description containing "nfe" or
        // "nf-e" in any case, and the company flag enabled.
        if (this.tipoImpressora.equals(2) && (cTipoDoc.descricao.toLowerCase().contains("nfe") || cTipoDoc.descricao.toLowerCase().contains("nf-e"))

                && BeeUtils.getParamEmpresaBol("FL_HABILITA_NFE_CONTINGENCIA", "S", db_r3Att, idEmpresa)
        ) {
            msgNfe();
        } else
            msgImpressao();
    }

    public void GeraNFe() {
        boolean sucessoNfeContingencia = false;
        // An NF-e already printed for this order is reused rather than generated again, so the
        // report opens directly.
        sucessoNfeContingencia = BeeNFeContingencia.nfeJaImpressa(BeeUtils.verificaSeInteiroERetorna(cCodigoPedido));
        if (!sucessoNfeContingencia) {
            sucessoNfeContingencia = BeeNFeContingencia.gerar(idEmpresa, BeeUtils.verificaSeInteiroERetorna(cCodigoPedido), Cliente.getInstance());
        }
        if (sucessoNfeContingencia) {
            try {
                Bundle bundle = new Bundle();
                bundle.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtNFeSimplificadaContigencia);
                bundle.putSerializable("CONFIG", xconfig);
                bundle.putInt("doc", BeeUtils.verificaSeInteiroERetorna(cCodigoPedido));
                // The report opens only if an NF-e exists or generation succeeded; a failed
                // generation shows nothing here.
                BeeUtils.navegacao(BeeRelatorio.class, bundle, true, this, 4);
            } catch (Exception e) {
                BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível imprimir a NF-e em contingência.", e);
            }
        }
    }

    public void marcaVendaComoImpresso() {
        try {
            Cursor cursor = null;
            StringBuilder cSql = new StringBuilder();

            // The update runs only when the order row exists, so cPedidoImpresso stays false for
            // an unsaved order.
            cursor = db_r3.rawQuery("select * from PEDIDO where pedido=" + cCodigoNovo, null);
            if (!cursor.isAfterLast()) {
                StringBuilder str = cSql.append("UPDATE PEDIDO SET ").append("IMPRESSO = 1");
                str.append(" where pedido=" + cCodigoNovo);
                db_r3.execSQL(str.toString());
                cPedidoImpresso = true;
            }
            cursor.close();
        } catch (Exception ex) {
        }
    }

    public void ImprimeNew() {
        BeePedidoUtils.Imprime(getContext(), this, vendaPossuiItens(), cCodigoNovo, true, xconfig, aItemPed);
        // Marking as printed must precede desabilitaCampo so the lock rules see the new printed
        // state.
        marcaVendaComoImpresso();
        desabilitaCampo();
    }

}
