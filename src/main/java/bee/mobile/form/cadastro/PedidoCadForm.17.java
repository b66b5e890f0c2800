package bee.mobile.form.cadastro;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import bee.mobile.R;
import bee.mobile.classes.Cliente;
import bee.mobile.form.lista.PaginaFotos;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.comunicacao.LeitorCamera;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import java.io.File;
import java.util.List;

public class PedidoCadForm extends BeeFragmentVendaCad
{
    Context cnt;
    Dialog dialogTroca;

    private LinearLayout pnlEquipamento;
    private LinearLayout pnlDefeito;
    private LinearLayout pnlConfig;
    private LinearLayout pnlHorario;
    private LinearLayout pnlStatusDoc;
    private LinearLayout pnlTipoDocNrNota;
    private LinearLayout pnlNeoGrid;
    private LinearLayout pnlSerialEquip;
    private LinearLayout pnlServicoExecutado;
    private LinearLayout pnlInfoEquipamento;
    private LinearLayout pnlInfoEquipamentoNbTech;

    private ImageView btnAssinatura;
    private ImageView btnAnexo;
    private ImageView btnEquipamentoCad;

    Button btnTipoDocto;
    TextView lblEspecie;
    Button btnEspecie;
    private CheckBox chkEspelhoEmail;
    private CheckBox chkOsInterna;
    private Button btnStatusDoc;

    private boolean TipoDocSel;
    private boolean flSalvar;
    private boolean escaneando;

    boolean flBloqAltParcelamento;

    Integer tipoImpressora;

    boolean flRegraPerFilDesconto;
    boolean flAlteraValorSemDesconto;

    double nValorTotal;
    double nDescVlrTotal;
    double nAcreVlrTotal;

    private byte[] byteCli;
    double nValorTotalPedidoAlterado;

    String cCodigoPedido;
    String cCodigoNovo;
    private String cUnidadeItem;

    int opcaoSelecionada;
    private int idEmpresa;

    String cPedidoExt;
    private int idEquipamento;
    private boolean cClienteNovo;
    private static File imageAnexo;

    SQLiteDatabase db_r3;
    SQLiteDatabase db_r3Att;
    List<Doc> aTipoDoc;

    boolean enabledEditar;
    boolean bolParcelamentoBloqueado;
    boolean mClienteFinanceiroBloqueado;

    private xConfig xconfig;

    LinearLayout pnlCondicao;

    Condicao cCondicao;
    Doc cTipoDoc;

    String flStatus;

    String flEnvEmail;
    String flOsInterna;

    List<String> aPedido1;
    List<String> aPedido2;

    LinearLayout pnlStatusPersonalizado;

    private void carregaBotoes()
    {
        // Every optional panel is hidden first, so that calling this again after a document change
        // leaves nothing from the previous document visible.
        pnlEquipamento.setVisibility(View.GONE);
        btnEquipamentoCad.setVisibility(View.GONE);
        pnlDefeito.setVisibility(View.GONE);
        pnlConfig.setVisibility(View.GONE);
        pnlHorario.setVisibility(View.GONE);
        pnlStatusDoc.setVisibility(View.GONE);
        pnlTipoDocNrNota.setVisibility(View.GONE);
        pnlNeoGrid.setVisibility(View.GONE);
        pnlSerialEquip.setVisibility(View.GONE);
        pnlServicoExecutado.setVisibility(View.GONE);
        pnlInfoEquipamento.setVisibility(View.GONE);
        pnlInfoEquipamentoNbTech.setVisibility(View.GONE);
        chkOsInterna.setVisibility(View.GONE);

        lblEspecie.setVisibility(View.VISIBLE);
        btnEspecie.setVisibility(View.VISIBLE);
        pnlCondicao.setVisibility(View.VISIBLE);

        // Any document other than OSE shows the document number panel and reads the printer
        // setting.
        if (!cTipoDoc.doc.equals("OSE"))
        {

            tipoImpressora = BeeUtils.getParamLocalInt("impressora", db_r3);

            pnlTipoDocNrNota.setVisibility(View.VISIBLE);
            pnlNeoGrid.setVisibility((BeeTnc.isPaoDoSul() ? View.VISIBLE : View.GONE));
        }
        else
        {
            pnlEquipamento.setVisibility(View.VISIBLE);
            btnEquipamentoCad.setVisibility(View.VISIBLE);
            pnlDefeito.setVisibility(View.VISIBLE);
            pnlHorario.setVisibility(View.VISIBLE);

            chkOsInterna.setVisibility(View.VISIBLE);
            pnlStatusDoc.setVisibility(View.VISIBLE);

            // A status other than A, E or P leaves the button text unchanged.
            if (flStatus.equals("A"))
            {
                btnStatusDoc.setText("STATUS: ABERTO");
            }
            else if (flStatus.equals("E"))
            {
                btnStatusDoc.setText("STATUS: EXECUTANDO");
            }
            else if (flStatus.equals("P"))
            {
                btnStatusDoc.setText("STATUS: PRONTO");
            }

            pnlSerialEquip.setVisibility(View.VISIBLE);
            pnlServicoExecutado.setVisibility(View.VISIBLE);

            // These clients hide species and payment condition on service orders, and use their
            // own equipment info panel.
            if(BeeTnc.isNbTech() || BeeTnc.isClimaar())
            {
                pnlInfoEquipamentoNbTech.setVisibility((BeeUtils.getParamLocalInt("utilizainfoequipamento", db_r3) == 1 ? View.VISIBLE : View.GONE));

                lblEspecie.setVisibility(View.GONE);
                btnEspecie.setVisibility(View.GONE);
                pnlCondicao.setVisibility(View.GONE);
            }
            else
            {
                pnlInfoEquipamento.setVisibility((BeeUtils.getParamLocalInt("utilizainfoequipamento", db_r3) == 1 ? View.VISIBLE : View.GONE));
            }

            // The number panel is shown when the external order is empty or is not a positive
            // integer.
            if(cPedidoExt.equals("") || BeeUtils.verificaSeInteiroERetorna(cPedidoExt) <= 0)
            {
                pnlTipoDocNrNota.setVisibility(View.VISIBLE);
            }
        }

        chkEspelhoEmail.setChecked((flEnvEmail.equals("S") ? true : false));
        chkOsInterna.setChecked(flOsInterna.equals("S"));

        // mostra assinatura e anexo se o pedido já estiver gravado
        if(cCodigoPedido != null && cCodigoPedido != "Novo")
        {
            // The "0" prefix keeps the SQL valid when the code is empty: "Novo" never reaches
            // here, and an empty code becomes "pedido = 0".
            if(BeeUtils.getCount("select * from pedido where pedido = 0"+cCodigoPedido,db_r3) > 0)
            {
                btnAssinatura.setVisibility(View.VISIBLE);
                btnAnexo.setVisibility(View.VISIBLE);
            }
        }

        // The custom status panel appears only when the table exists and has at least one row.
        if (BeeUtils.tabelaExiste(db_r3Att, "STATUS_PERSONALIZADO")){
            if(BeeUtils.getCount("select 1 from STATUS_PERSONALIZADO",db_r3Att) > 0){
                pnlStatusPersonalizado.setVisibility(View.VISIBLE);
            }
        }
    }

    public void carregaTipoDocumento()
    {
        boolean flBloquearComDesconto = false;

        aTipoDoc.clear();

        String xSQL = "select ID_DOC, FL_DOC ,FL_DOC_TIPO ,FL_BLOQUEAR ,FL_BLOQUEAR_AVISTA ,DS_DESCRICAO ,FL_TIPO_ESTOQUE,ID_LOCAL_ESTOQUE ,FL_PERMITE_BOLETO ,FL_CONTROLA_SALDO_ESTOQUE, ID_FORMA_PGTO, DS_FORMA_PAGTO, DS_FORMA_PGTO_DIAS";

        try
        {
            // VL_MINIMO_FATURAMENTO is selected only when the column exists; the Doc built below
            // gets 0 when the cursor lacks it.
            if(BeeUtils.campoExiste(db_r3Att, "EMPRESA_DOC", "VL_MINIMO_FATURAMENTO")){
                xSQL += ",VL_MINIMO_FATURAMENTO";
            }
            xSQL += " from EMPRESA_DOC";

            Cursor c;
            // opcaoSelecionada 2 lists only consignment (CSG) documents. The other options exclude
            // CSG: 4 keeps only TRC, 3 only DTR, and anything else drops both TRC and DTR.
            if (opcaoSelecionada == 2){

                c = db_r3Att.rawQuery(xSQL + " where FL_TIPO_ESTOQUE = 'CSG'" +
                        " and   ID_EMPRESA = " + idEmpresa, null);
            }
            else{
                c = db_r3Att.rawQuery(xSQL + " where FL_TIPO_ESTOQUE <> 'CSG'" +
                        " and   ID_EMPRESA = " + idEmpresa + " " +
                        ( opcaoSelecionada == 4 ? "AND FL_DOC = 'TRC' " : (opcaoSelecionada == 3 ? "AND FL_DOC = 'DTR' " : "AND FL_DOC <> 'TRC' AND FL_DOC <> 'DTR' ")), null);
            }

            c.moveToFirst();

            // Called before the loop because the loop reads bolParcelamentoBloqueado for new
            // clients.
            this.utilizaParcelamentoProprio();

            while (!c.isAfterLast())
            {
                // CLIENTE BLOQUEADO FINANCEIRAMENTE NÃO RECEBE OS DOCUMENTOS MARCADOS PARA BLOQUEIO.
                flBloquearComDesconto = c.getString(c.getColumnIndex("FL_BLOQUEAR")).equals("S");

                // Documents marked FL_BLOQUEAR are left out of the list only for a client blocked
                // financially; the cursor must still advance before continue, or the loop would
                // never end.
                if(mClienteFinanceiroBloqueado){
                    if(mClienteFinanceiroBloqueado){
                        if(flBloquearComDesconto){
                            c.moveToNext();
                            continue;
                        }
                    }
                }

                String permiteBoleto = c.getString(c.getColumnIndex("FL_PERMITE_BOLETO"));
                // A new client whose installments are blocked gets no boleto on any document,
                // whatever the document allows.
                if (cClienteNovo) {
                    if(bolParcelamentoBloqueado){
                        permiteBoleto = "N";
                    }
                }

                Doc doc = new Doc(c.getInt(c.getColumnIndex("ID_DOC")),
                        c.getString(c.getColumnIndex("FL_DOC")),
                        c.getString(c.getColumnIndex("FL_DOC_TIPO")),
                        c.getString(c.getColumnIndex("FL_CONTROLA_SALDO_ESTOQUE")),
                        c.getString(c.getColumnIndex("DS_DESCRICAO")),
                        c.getString(c.getColumnIndex("FL_TIPO_ESTOQUE")),
                        c.getInt(c.getColumnIndex("ID_LOCAL_ESTOQUE")),
                        "S".equals(permiteBoleto),
                        "S".equals(c.getString(c.getColumnIndex("FL_BLOQUEAR_AVISTA"))),
                        c.getInt(c.getColumnIndex("ID_FORMA_PGTO")),
                        c.getString(c.getColumnIndex("DS_FORMA_PAGTO")),
                        c.getString(c.getColumnIndex("DS_FORMA_PGTO_DIAS")),
                        (c.getColumnIndex("VL_MINIMO_FATURAMENTO") == -1 ? 0 : c.getFloat(c.getColumnIndex("VL_MINIMO_FATURAMENTO"))));
                aTipoDoc.add(doc);

                c.moveToNext();
            }

            c.close();

            // With exactly one document available it is chosen at once, so the user does not have
            // to pick it. With none or several, cTipoDoc is left as it was.
            if (aTipoDoc.size() == 1)
            {
                cTipoDoc = aTipoDoc.get(0);
                btnTipoDocto.setText(cTipoDoc.descricao);

                TipoDocSel = true;
            }
        }
        catch (Exception e)
        {
            BeeMsg.showMessage(getActivity(), "Documentos não encontrado", "Problema ao carregar documentos. Servidor mobile desconfigurado!");
            e.printStackTrace();
        }

        flRegraPerFilDesconto = BeeUtils.getParamEmpresaBol("FL_REGRA_PERFILDESCONTO", "S", db_r3Att, idEmpresa);

        flAlteraValorSemDesconto = BeeUtils.getParamEmpresaBol("FL_ALTERA_VALOR_SEM_DESC", "S", db_r3Att, idEmpresa);
    }

    public void AtualizaParcelamento()
    {
        // SALVA PEDIDO
        SalvaPedido(true);

        // The financial screen opens only for condition "999" when the returned total is non-zero
        // and differs from the stored one. The value sent is the net total, for example 100 + 5
        // surcharge - 10 discount = 95.
        if ("999".equals(cCondicao.codigo) && nValorTotalPedidoAlterado != 0 && nValorTotalPedidoAlterado != nValorTotal){
            Bundle extras = new Bundle();
            extras.putSerializable("CONFIG", xconfig);
            extras.putString("PEDIDO", cCodigoNovo);
            extras.putString("CPEDPEDIDO", cCodigoNovo);
            extras.putDouble("VALORTOTAL", (nValorTotal + nAcreVlrTotal - nDescVlrTotal));
            extras.putBoolean("VALORALTERADO", true);
            extras.putBoolean("BLOQ_ALT_PARCELAMENTO", flBloqAltParcelamento);

            // Must run before PERMITE_GRAVAR is read, because it sets enabledEditar.
            preparaEdicao();

            extras.putBoolean("PERMITE_GRAVAR", enabledEditar);
            BeeUtils.navegacao(PedidoCadForm_Financeiro.class, extras, true, this, 2);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String cString = "";
        Cursor c;
        int jj;
        int nSeq = 0;

        // 75 is the attachment camera return. The scanning flag is cleared whether or not a
        // picture came back.
        if (requestCode == 75) {
            escaneando = false;

            if (resultCode == Activity.RESULT_OK)
            {
                try {
                    String cSQLSeq = "select max(id_seq) as id_seq from PEDIDOANEXO";
                    Cursor cursor = BeeUtils.getCursor(cSQLSeq, db_r3);
                    if(cursor != null) {
                        // The next attachment sequence is max + 1 over the whole table, not per
                        // order.
                        nSeq = BeeUtils.getCursorInt(cursor, "id_seq") + 1;
                    }

                    BeeUtils.closeCursor(cursor);

                    if(!imageAnexo.getPath().equals("")){
                        ContentValues cnvPedidoAnexo = new ContentValues();
                        cnvPedidoAnexo.put("ID_PEDIDO", cCodigoNovo);
                        cnvPedidoAnexo.put("ID_SEQ", nSeq);
                        cnvPedidoAnexo.put("BL_ANEXO_HDPATH", imageAnexo.getPath());
                        cnvPedidoAnexo.put("DS_DESCRICAO", imageAnexo.getName());

                        long insert = db_r3.insert("PEDIDOANEXO", null, cnvPedidoAnexo);

                        if (insert > 0) {
                            BeeMsg.showShortToast(cnt, "Imagem anexada com sucesso ao documento!");
                            // The photo page is looked up by tag and refreshed. The order is saved
                            // again so the new attachment is kept with it.
                            PaginaFotos paginaFotos = (PaginaFotos) getFragmentManager().findFragmentByTag("bee.mobile.form.lista.PaginaFotos");
                            paginaFotos.atualizarImagens();
                            flSalvar = true;
                            SalvaPedido(true);
                        } else {
                            BeeMsg.showShortToast(cnt, "Problema ao anexar imagem!");
                        }
                    }
                } catch (Exception e) {
                    BeeMsg.showShortToast(cnt, "Ocorreu um problema ao gravar imagem!");
                }
            }
        }
        else if (!escaneando && resultCode == Activity.RESULT_OK && data != null && "QRCODE".equals(data.getStringExtra("tipo"))) { // LEITOR
            escaneando = true;
            String codigo = data.getStringExtra("resultado_leitor");

            if (!codigo.isEmpty()) {
                ShowProdutos(codigo);
            }
        }
        else if (requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 4 || requestCode == 5 || requestCode == 6)
        {
            // Returning from the reader with no data (OK or cancelled) ends continuous scanning.
            if(escaneando && requestCode == 1 && data == null && (resultCode == -1 || resultCode == 0)){
                escaneando = false;
            }

            boolean ret2 = false;

            int idBem = 0;
            if (data != null)
            {
                data.getBooleanExtra("PARTICIPANTES", false);
                ret2 = data.getBooleanExtra("EQUIPAMENTOS", false);
                nValorTotalPedidoAlterado = data.getDoubleExtra("VLRTOTALPEDIDO", 0);
            }

            if (ret2)
            {
                idBem = data.getIntExtra("ID_BEM", 0);
                if (idBem > 0)
                {
                    carregaEquipamentos();
                    idEquipamento = idBem;
                    carregaEquipamentoSelecionado(idBem);
                }
            }

            // VERIFICA SE ADICIONOU UM NOVO PEDIDO
            c = BeeUtils.getCursor("select * from PEDIDO where cliente=" + Cliente.getInstance().id, db_r3);
            // Finds an order of this client whose code is not yet in aPedido2, meaning it was
            // created on the screen that just closed. If there are several, the last new one read
            // wins. Both lists are then rebuilt from the table, with "Novo" in first position.
            if (BeeUtils.getCursorValido(c))
            {
                cString = "";
                while (!c.isAfterLast())
                {
                    String codigoPedido = BeeUtils.getCursorStr(c, "PEDIDO");
                    cString = codigoPedido;
                    // cString keeps the code only if no earlier entry matches it, compared without
                    // regard to case.
                    for (jj=0; jj<=aPedido2.size()-1; jj++)
                    {
                        if (aPedido2.get(jj).equalsIgnoreCase(codigoPedido))
                        {
                            cString = "";
                        }
                    }
                    c.moveToNext();
                }

                aPedido1.clear();
                aPedido2.clear();
                aPedido2.add("Novo");
                aPedido1.add("Novo");
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    aPedido2.add(BeeUtils.getCursorStr(c, "PEDIDO"));
                    aPedido1.add(BeeUtils.getCursorStr(c, "PEDIDO") + " " + BeeUtils.getCursorStr(c, "DATA") + " " + BeeUtils.getCursorStr(c, "HORA"));
                    c.moveToNext();
                }
                BeeUtils.closeCursor(c);
            }

            // An order code returned explicitly takes priority over one found by the scan above.
            if ((data != null && data.getStringExtra("PEDIDO") != null ) && resultCode == Activity.RESULT_OK)
            {
                cCodigoNovo =  data.getStringExtra("PEDIDO");
                AbrePedido();
            }
            else if (cString.length() > 0)
            {
                cCodigoNovo = cString;
                AbrePedido();
            }
            else
            {
                if (cCodigoNovo != "Novo")
                {
                    AbrePedido();
                }
            }
            // Keeps the current code the same as the one just opened, which carregaBotoes uses to
            // decide on the signature and attachment buttons.
            cCodigoPedido = cCodigoNovo;

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            // For exchange documents, the exchange dialog is closed once an external order number
            // that is a positive integer exists.
            if (cTipoDoc.docTipo.equals("TRC"))
            {
                if (BeeUtils.verificaSeInteiroERetorna(cPedidoExt) > 0){
                    if (dialogTroca != null){dialogTroca.dismiss();}
                }
            }

            // A returned client image is stored and the order saved without the flag passed as
            // true elsewhere.
            if ( data != null && data.getStringExtra("tipo") != null && data.getStringExtra("tipo").equals("CLIENTE")) {
                byteCli = data.getByteArrayExtra("img");
                SalvaPedido(false);
            }

            carregaBotoes();

            // Reopens the reader so several codes can be read one after another.
            if (escaneando){
                abreLeitorCamera();
            }
        }
    }

    public void abreLeitorCamera(){
        // Cleared here; the QR result branch sets it again.
        escaneando = false;
        Intent xIntent = new Intent(getContext(), LeitorCamera.class);
        xIntent.putExtra("ID_ORDEMSERVICO", 0);
        xIntent.putExtra("ID_ORDEMSERVICOITEM", 0);
        xIntent.putExtra("LEITOR_AUTOMATICO", true);
        // Request code 1 routes the reader result through the requestCode branch as well when no
        // QR type is given.
        startActivityForResult(xIntent, 1);
    }

    public void atualizaUnidade(String codigo)
    {
        try
        {
            Cursor c = db_r3.rawQuery("select UNIDADE from PEDIDOITEM where codigo=" + codigo, null);
            // Only the first row is read; the break makes the while act as an if. An empty result
            // leaves cUnidadeItem unchanged.
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                cUnidadeItem = c.getString(c.getColumnIndex("UNIDADE"));
                break;
            }
            c.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível atualizar unidade.", ex);
        }
    }

}
