package bee.mobile.form.cadastro;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import bee.mobile.R;
import bee.mobile.classes.Cliente;
import bee.mobile.form.outros.PedidoItemx;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;

public class PedidoCadForm  extends BeeFragmentVendaCad {

    Context cnt;
    String[] aryParams;
    SQLiteDatabase db_r3, db_r3Att;
    private xConfig xconfig;
    String cCodigoPedido, cCodigoNovo;
    private int cCodigoItem;
    private String cUnidadeItem;
    boolean flRegraPerFilDesconto, flAlteraValorSemDesconto;
    double nValorTotal;
    float nQtdeDev, nQtdeTro, nQtdeSaldo, nItemPerfilDesconto;
    Condicao cCondicao;
    Especie cEspecie;
    Doc cTipoDoc;
    int opcaoSelecionada;
    Dialog dialogDevolucao,dialogTroca;
    private String mDsPrioridade;
    private int idEmpresa;
    private int idEquipamento;
    boolean bolPedVencido;
    TextView lblSaldoTro,lblSaldoDev;
    boolean enabledEditar;
    Button btnTipoDocto, btnDataEntrega, btnIncItem, btnQtdeDevAtual,btnMenosQtdeDev,btnMaisQtdeDev,btnQtdeTroAtual,btnMenosQtdeTro,btnMaisQtdeTro;
    EditText txtObservacao, txtNota;
    View.OnClickListener handler;

    public void excluiDevolucaoItens() {
        // Undoes the return on this item alone: qt_devolvido goes back into saldo and then becomes
        // zero. The grade and serial filters are added only when aryParams[2] or aryParams[11]
        // holds an integer. Otherwise every row of this product on the order is matched.
        db_r3.execSQL("update pedidoitem set  saldo = (coalesce(saldo,0) + coalesce(qt_devolvido,0)) ,qt_devolvido = 0 where PEDIDO = " + cCodigoPedido + " and  CODIGO = " + cCodigoItem + (BeeUtils.verificaSeInteiro(aryParams[2]) ? " AND  ID_ITEMGRADE = " + aryParams[2] : "") + (BeeUtils.verificaSeInteiro(aryParams[11]) ? " AND ID_ITEMSERIAL = " + aryParams[11] : ""));
        // Counts the items of the whole order that still have a return. The order header must
        // follow every item, not only the one just cleared.
        Cursor cursorEnviar = BeeUtils.getCursor("select count(codigo) as num from pedidoitem where pedido = " + cCodigoPedido + " and qt_devolvido > 0", db_r3);
        if (cursorEnviar != null) {
            // A count above zero marks the order 'D' with fl_devolucao and enviar set to 'S'. Zero
            // sets it back to 'F' and 'N'. OPCAOSELECIONADA is 3 in both cases. If the cursor is
            // null, the header is left as it was.
            db_r3.execSQL("update pedido set  fl_status = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'D' " : "'F' ") + " ,fl_devolucao = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'S' " : "'N' ") + " ,enviar = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'S' " : "'N' ") + " ,OPCAOSELECIONADA = 3 where PEDIDO = " + cCodigoPedido);
            cursorEnviar.close();
        }

        // The dialog is closed before the order is loaded again, so the screen shows the values
        // just written.
        dialogDevolucao.dismiss();
        AbrePedido();

    }

    public void gravarDevolucaoItens() {
        // Stores the chosen return quantity and moves the stock back to the balance. The previous
        // qt_devolvido is added back to saldo before nQtdeDev is taken off, so saving the same
        // item twice does not take the quantity off twice. Example: saldo 7 and qt_devolvido 3,
        // saving 5 gives saldo 5 and qt_devolvido 5.
        db_r3.execSQL("update pedidoitem set  saldo = ((coalesce(qt_devolvido,0) + coalesce(saldo,0)) - " + nQtdeDev + ") ,qt_devolvido = " + nQtdeDev + " ,ID_PEDIDO_ORIGEM = (select id_pedido_ext from pedido p where p.pedido = pedidoitem.pedido)," + "ID_PEDIDO_ITEM_ORIGEM = id_pedidoitem" + " where PEDIDO = " + cCodigoPedido + " and  CODIGO = " + cCodigoItem + (BeeUtils.verificaSeInteiro(aryParams[2]) ? " AND  ID_ITEMGRADE = " + aryParams[2] : "") + (BeeUtils.verificaSeInteiro(aryParams[11]) ? " AND ID_ITEMSERIAL = " + aryParams[11] : ""));
        // Same header recount as when a return is removed. The order stays in 'D' while any item
        // has qt_devolvido above zero.
        Cursor cursorEnviar = BeeUtils.getCursor("select count(codigo) as num from pedidoitem where pedido = " + cCodigoPedido + " and qt_devolvido > 0", db_r3);
        if (cursorEnviar != null) {
            db_r3.execSQL("update pedido set  fl_status = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'D' " : "'F' ") + " ,fl_devolucao = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'S' " : "'N' ") + " ,enviar = " + (BeeUtils.getCursorInt(cursorEnviar, "num") > 0 ? "'S' " : "'N' ") + " ,OPCAOSELECIONADA = 3 where PEDIDO = " + cCodigoPedido);
            cursorEnviar.close();
        }
        dialogDevolucao.dismiss();
        AbrePedido();
    }

    /**
     * Builds the return dialog for the item chosen in aryParams. Here aryParams[4] is the quantity
     * already returned, aryParams[6] the balance, aryParams[5] the ordered quantity and
     * aryParams[0] the description.
     */
    public void devolucaoItens() {
        util utilMsg = new util();
        // A sale that is past due cannot take a return, so the dialog is never opened.
        if (bolPedVencido) {
            utilMsg.showmessage(getActivity(), "ATENÇÃO", "Venda vencida, não será possível fazer a devolução!");
            return;
        }

        dialogDevolucao = new Dialog(cnt);
        dialogDevolucao.setTitle("Devolução");
        dialogDevolucao.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDevolucao.setContentView(R.layout.activity_pedidoitem_devolucao_dialog);

        TextView lblDescItem = (TextView) dialogDevolucao.findViewById(R.id.lblDescItemDev);
        TextView lblQtdePed = (TextView) dialogDevolucao.findViewById(R.id.lblQtdePedDev);
        lblSaldoDev = (TextView) dialogDevolucao.findViewById(R.id.lblSaldoDev);
        btnMenosQtdeDev = (Button) dialogDevolucao.findViewById(R.id.btnMenosQtdeDev);
        btnQtdeDevAtual = (Button) dialogDevolucao.findViewById(R.id.btnQtdeDevAtual);
        btnMaisQtdeDev = (Button) dialogDevolucao.findViewById(R.id.btnMaisQtdeDev);
        Button btnIgnorar = (Button) dialogDevolucao.findViewById(R.id.btnIgnorar);
        Button btnExcluir = (Button) dialogDevolucao.findViewById(R.id.btnExcluir);
        Button btnGravar = (Button) dialogDevolucao.findViewById(R.id.btnGravar);

        // The button ids are set to HANDLE ordinals so that one shared handler can tell the clicks
        // apart. Each ordinal therefore has to stay unique across the dialogs that use the
        // handler.
        btnMenosQtdeDev.setId(HANDLE.qtdeMenosValorDevolucao.ordinal());
        btnMenosQtdeDev.setOnClickListener(handler);
        btnQtdeDevAtual.setId(HANDLE.qtdeAtualValorDevolucao.ordinal());
        btnQtdeDevAtual.setOnClickListener(handler);
        btnMaisQtdeDev.setId(HANDLE.qtdeMaisValorDevolucao.ordinal());
        btnMaisQtdeDev.setOnClickListener(handler);

        // An empty or null text counts as zero returned.
        if (aryParams[4] != null && !aryParams[4].equals("")) {
            nQtdeDev = BeeUtils.stringToFloatUSA(aryParams[4]);
        } else {
            nQtdeDev = 0.0F;
        }

        if (aryParams[6] != null && !aryParams[6].equals("")) {
            nQtdeSaldo = BeeUtils.stringToFloatUSA(aryParams[6]);
        } else {
            nQtdeSaldo = 0.0F;
        }

        lblDescItem.setText(aryParams[0]);
        // Double.valueOf throws if aryParams[5] is null or not a number.
        lblQtdePed.setText(BeeUtils.formataNumeroVendaQtde(Double.valueOf(aryParams[5])));

        btnIgnorar.setId(HANDLE.ignorarDevolucao.ordinal());
        btnIgnorar.setOnClickListener(handler);
        btnGravar.setId(HANDLE.gravarDevolucao.ordinal());
        btnGravar.setOnClickListener(handler);
        btnExcluir.setId(HANDLE.excluirDevolucao.ordinal());
        btnExcluir.setOnClickListener(handler);
        // Removing a return only makes sense when part of the item has already been returned.
        btnExcluir.setEnabled(nQtdeDev > 0 ? true : false);
        desabGravarDev();
        dialogDevolucao.show();
    }

    /**
     * Builds the exchange dialog. It reuses the same aryParams slots as the return dialog.
     */
    public void trocarItens() {
        dialogTroca = new Dialog(cnt);
        dialogTroca.setTitle("Trocar Item");
        dialogTroca.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTroca.setContentView(R.layout.activity_pedidoitem_troca_dialog);

        TextView lblDescItem = (TextView) dialogTroca.findViewById(R.id.lblDescItemTro);
        TextView lblQtdePed = (TextView) dialogTroca.findViewById(R.id.lblQtdePedTro);
        lblSaldoTro = (TextView) dialogTroca.findViewById(R.id.lblSaldoTro);
        btnMenosQtdeTro = (Button) dialogTroca.findViewById(R.id.btnMenosQtdeTro);
        btnQtdeTroAtual = (Button) dialogTroca.findViewById(R.id.btnQtdeTroAtual);
        btnMaisQtdeTro = (Button) dialogTroca.findViewById(R.id.btnMaisQtdeTro);
        Button btnIgnorar = (Button) dialogTroca.findViewById(R.id.btnIgnorar);
        btnIncItem = (Button) dialogTroca.findViewById(R.id.btnIncluirItens);

        btnMenosQtdeTro.setId(HANDLE.totalMenosValorTroca.ordinal());
        btnMenosQtdeTro.setOnClickListener(handler);
        btnQtdeTroAtual.setId(HANDLE.totalAtualValorTroca.ordinal());
        btnQtdeTroAtual.setOnClickListener(handler);
        btnMaisQtdeTro.setId(HANDLE.totalMaisValorTroca.ordinal());
        btnMaisQtdeTro.setOnClickListener(handler);

        if (aryParams[4] != null && !aryParams[4].equals("")) {
            nQtdeTro = BeeUtils.stringToFloatUSA(aryParams[4]);
        } else {
            nQtdeTro = 0.0F;
        }

        if (aryParams[6] != null && !aryParams[6].equals("")) {
            // Unlike the return dialog, the balance shown here already has the current exchange
            // quantity taken off. Example: balance 10 and exchange 2 show 8.
            nQtdeSaldo = BeeUtils.stringToFloatUSA(aryParams[6]) - nQtdeTro;
        } else {
            nQtdeSaldo = 0.0F;
        }

        lblDescItem.setText(aryParams[0]);
        lblQtdePed.setText(BeeUtils.formataNumeroVendaQtde(Double.valueOf(aryParams[5])));

        btnIgnorar.setId(HANDLE.ignorarTroca.ordinal());
        btnIgnorar.setOnClickListener(handler);
        btnIncItem.setId(HANDLE.incrementaItem.ordinal());
        btnIncItem.setOnClickListener(handler);
        // Fills the quantity labels before the dialog is shown.
        qtdeTroca();
        dialogTroca.show();
    }

    public void AlteraItem() {
        AlteraItem(false);
    }

    public void AlteraItem(boolean excluir) {
        // With option 4 selected, the document type is switched to "TRC" before it is copied into
        // the bundle. This change stays on the shared cTipoDoc.
        if (opcaoSelecionada == 4){ // opção de troca
            cTipoDoc.docTipo = "TRC";
        }
        // Hands the whole order context to PedidoItemx to edit one item. Most quantity and value
        // keys go blank or zero, so that screen reloads them itself.
        Bundle bundle = new Bundle();
        bundle.putBoolean("EDITANDOITEM", true);
        bundle.putBoolean("OPE_EXCLUIR", excluir);
        bundle.putSerializable("CONFIG", xconfig);
        bundle.putString("CCODIGOPRODCLICK", String.valueOf(cCodigoItem));
        bundle.putString("CNOMEPRODCLICK", "");
        bundle.putString("CVALOR1", "");
        bundle.putString("CVALOR2", "");
        bundle.putString("CDIGITAPEDIDO", "S");
        bundle.putString("CPEDPEDIDO", cCodigoNovo);
        bundle.putString("CPEDCLIENTE", Cliente.getInstance().id);
        bundle.putString("CPEDNOME", Cliente.getInstance().nome);
        bundle.putString("CPEDESPECIE", cEspecie.codigo);
        bundle.putString("CPEDCONDICAO", cCondicao.codigo);
        bundle.putString("CPEDOBSV1", txtObservacao.getText().toString());
        bundle.putString("CPEDOBSV2", "");
        bundle.putString("CITEMCODIGO", String.valueOf(cCodigoItem));
        bundle.putString("CITEMDESCRICAO", "");
        bundle.putString("CITEMUNIDADE", cUnidadeItem);
        bundle.putString("CITEMEMBALAGEM", cUnidadeItem);
        bundle.putString("CITEMQE", "");
        bundle.putInt("NITEMQE", 0);
        bundle.putString("CITEMQTDE", "");
        bundle.putString("CITEMVALOR", "");
        bundle.putInt("NQTDEITEM", 0);
        bundle.putInt("NVALORITEM", 0);
        bundle.putInt("NVALOR1ITEM", 0);
        bundle.putInt("NVALOR2ITEM", 0);
        bundle.putString("CTIPOPED", btnTipoDocto.getTag().toString());
        bundle.putString("CTIPODOC", cTipoDoc.docTipo);
        bundle.putString("CENVIAR", "S");
        bundle.putString("CNRNOTA", txtNota.getText().toString());
        bundle.putBoolean("LPEDIDOVER", false);
        bundle.putInt("CTIPOPRECO", 5);
        bundle.putString("DATAENTREGA", btnDataEntrega.getText().toString());
        bundle.putDouble("VLRTOTALPEDIDO", nValorTotal);
        bundle.putString("CODIGOESTOQUE", aryParams[1]);
        bundle.putString("CODIGOITEMGRADE", aryParams[2]);
        bundle.putString("CODIGOITEMSERIAL", aryParams[11]);
        bundle.putString("CODIGOBARRASERIAL", aryParams[12]);
        bundle.putString("CODIGOPEDIDOITEM", aryParams[3]);
        // The same aryParams[3] goes under both CODIGOPEDIDOITEM and PEDIDOITEM.
        bundle.putString("PEDIDOITEM", aryParams[3]);
        bundle.putString("PEDIDOITEMORIGEM", aryParams[8]);
        bundle.putString("QTDTROCA", aryParams[5]);
        bundle.putInt("OPCAOSELECIONADA", opcaoSelecionada);
        // perfDesc runs before the bundle is read so that nItemPerfilDesconto holds a current
        // value.
        perfDesc();
        // com comprepronto marcado o perfil de desconto vai como -1
        bundle.putFloat("CPERFILDESCONTO", BeeTnc.isComprePronto() ? -1f :nItemPerfilDesconto);
        bundle.putInt("ID_EMPRESA", idEmpresa);
        bundle.putBoolean("FL_REGRA_PERFILDESCONTO", flRegraPerFilDesconto);
        bundle.putBoolean("FL_ALTERA_VALOR_SEM_DESC", flAlteraValorSemDesconto);
        bundle.putInt("ID_DOC",cTipoDoc.idDoc);
        bundle.putString("FL_DOC",cTipoDoc.doc);
        bundle.putInt("ID_BEM", idEquipamento);
        bundle.putString("FL_PARCELAMENTO_PROPRIO", getParcelamentoProprioStr());
        bundle.putString("FL_CREDITO",getCreditoStr());
        bundle.putString("FL_NEOGRID",getNeoGridStr());
        bundle.putString("TABELAPRECO", aryParams[13]);
        bundle.putString("CTRLSALDO", cTipoDoc.ctrlSaldo);
        // The item screen is opened with request code 1.
        BeeUtils.navegacao(PedidoItemx.class, bundle, true, this, 1);
        // Editing stays off until the item screen returns, which blocks a second click from
        // opening it again.
        enabledEditar = false;
    }

    /**
     * Loads the priority only once. Any value that is not null, including the default, is kept
     * until the field is cleared.
     */
    private void loadPerfilDescontoPrioridade() {
        if (mDsPrioridade == null) {
            mDsPrioridade = BeeUtils.getParamEmpresaStr("DS_PRIORIDADEPERFILDESCONTO", db_r3Att, idEmpresa);
            // prioridade padrão quando a empresa não define uma
            if (BeeUtils.verificaVazio(mDsPrioridade)) {
                mDsPrioridade = "VNDTPCCLIITEEMP";
            }
        }
    }
}
