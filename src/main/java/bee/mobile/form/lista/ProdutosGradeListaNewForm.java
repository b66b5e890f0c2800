/*
 * Shows the grade variants of one product from the local SQLite data, takes a quantity for each
 * and writes them as order items. onActivityCreated reads the fragment arguments, wires the views
 * and calls ListaGrades. ListaGrades builds one Grade object and one cloned row view per query
 * result. The row listeners write checkbox and quantity changes back into the Grade with the same
 * id, so the grades list is the state shared between the screen and lancarGrades. lancarGrades
 * updates or inserts one PEDIDOITEM per grade with a positive quantity, then returns the order
 * number to the caller.
 */
package bee.mobile.form.lista;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.classes.Cliente;
import bee.mobile.classes.Produtos;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.TextChangedListener;

import java.util.ArrayList;
import java.util.List;

public class ProdutosGradeListaNewForm extends BeeFragment {

    /**
     * One Grade per listed row, in query order; getGrade searches it by grade id, and lancarGrades
     * reads quantities from it.
     */
    private List<Grade> grades = new ArrayList();
    /**
     * One row wrapper per entry in grades, built at the same time; emptied together with grades on
     * every relisting.
     */
    private List<GradeLocal> gradesLista = new ArrayList();

    private Button btnAlterarMarcados, btnConfirmar;
    private EditText txtDescontoGrade, txtQtdGrade, txtQtdGradeMarcados;
    private TextView lblDescGrade, lblValorGrade;
    private LinearLayout pnlGrade;
    private LinearLayout pnlContentGrade;
    private CheckBox chkGrade;

    private Produtos produto;

    Context cnt = null;

    private int cCodigoItem = 0;
    private String cNomeItem = "";
    /**
     * Grade id of the row being built in ListaGrades. The GradeLocal constructor reads it for the
     * row's ids and tags, so it must be set before each GradeLocal is created.
     */
    private int cCodigoGrade = 0;
    /**
     * Price table id passed in by the caller; only a positive value that equals a row's
     * tabelapreco switches that row to the table price.
     */
    private int idTabelaPrecoPar = 0;

    private boolean cSimulacao;
    String cPedPedido, cTipoEstoque;

    private Bundle extras = null;
    xConfig xconfig;

    private util xutil = new util();

    /**
     * Order items, local parameters and stock totals during insertion are read and written through
     * this handle.
     */
    SQLiteDatabase db_r3;
    /**
     * Grade listing, stock sums and table or column checks use this handle.
     */
    SQLiteDatabase db_r3Att;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_produtosgradelistanewform, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Grades", "", R.drawable.ic_toolbar_produto, MainActivity.TIPO_MENU.MENU_BACK);

        cnt = getActivity();

        extras = this.getArguments();
        xconfig = (xConfig) extras.getSerializable("CONFIG");

        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        String cNomeTabela = "PRODUTOS_GRADE";
        // Without the grade table the method stops here, before any view is wired, so the list
        // stays empty and the buttons have no listeners.
        if (! BeeUtils.tabelaExiste(db_r3Att, cNomeTabela)) {
            xutil.showmessage(getActivity(), "SQL ERR", "A tabela Produtos(grade) não está ativa.\nEntre em contato com nosso suporte.");
            return;
        }

        // cSimulacao comes from BeeUtils.verificaVazio applied to the order number argument, and
        // it decides below which controls are shown or enabled.
        cSimulacao = BeeUtils.verificaVazio(extras.getString("CPEDPEDIDO"));
        cPedPedido = BeeUtils.getExtrasStr(extras, "CPEDPEDIDO");
        cCodigoItem = BeeUtils.getExtrasInt(extras, "CCODIGOPRODCLICK");
        cNomeItem = BeeUtils.getExtrasStr(extras, "CNOMEPRODCLICK");
        cTipoEstoque = BeeUtils.getExtrasStr(extras, "CTIPOESTOQUE");
        idTabelaPrecoPar = extras.getInt("TABELAPRECOPAR");

        // A Produtos argument overrides the code and name taken from the separate extras; with it,
        // an empty order number becomes "0" and the stock type is cleared, so the stock filter in
        // ListaGrades then ignores stock type.
        produto = (Produtos) BeeUtils.getExtrasObj(extras, "PRODUTO");
        if (produto != null) {
            cCodigoItem = produto.idItem;
            cNomeItem = produto.dsItem;
            if (cPedPedido.equals("")) {
                cPedPedido = "0";
                cTipoEstoque = "";
            }
        }

        // The product code is passed to lpad with "0" and 5 before the name is appended.
        setActionBarSubTitle(BeeUtils.lpad(String.valueOf(cCodigoItem), "0", 5) + " - " + cNomeItem);

        //Referenciando os objetos
        LinearLayout layoutAlterarMarcados = (LinearLayout) findViewById(R.id.layoutAlterarMarcados);
        LinearLayout layoutDescontoGrade = (LinearLayout) findViewById(R.id.layoutDescontoGrade);
        pnlContentGrade = (LinearLayout) findViewById(R.id.LayoutContentGrade);

        // These views form the template row. GradeLocal.clone copies their settings and current
        // text into each new row, and the template stays inside pnlContentGrade, where row scans
        // skip it by the LayoutGrade id.
        pnlGrade = (LinearLayout) findViewById(R.id.LayoutGrade);
        chkGrade = (CheckBox) findViewById(R.id.chkGrade);
        lblDescGrade = (TextView) findViewById(R.id.lblDescGrade);
        lblValorGrade = (TextView) findViewById(R.id.lblValorGrade);
        txtQtdGrade = (EditText) findViewById(R.id.txtQtdGrade);

        // INVISIBLE hides these controls but keeps their space in the layout.
        layoutDescontoGrade.setVisibility(cSimulacao? View.INVISIBLE : View.VISIBLE);
        txtDescontoGrade = (EditText) findViewById(R.id.txtDescontoGrade);

        layoutAlterarMarcados.setVisibility(cSimulacao? View.INVISIBLE : View.VISIBLE);
        // Cloned checkboxes copy this visibility, so it has to be set before ListaGrades runs.
        chkGrade.setVisibility(cSimulacao? View.INVISIBLE : View.VISIBLE);
        txtQtdGrade.setEnabled(! cSimulacao);

        txtQtdGradeMarcados = (EditText) findViewById(R.id.txtQtdGradeMarcados);
        btnAlterarMarcados = (Button) findViewById(R.id.btnAlterarMarcados);
        btnAlterarMarcados.setOnClickListener(view -> {
            setarQtdMarcados();
        });

        btnConfirmar = (Button) findViewById(R.id.btnConfirmar);
        btnConfirmar.setOnClickListener(view -> {
            lancarGrades();
        });
        // Stays disabled until ListaGrades finishes without error; habilitaConfirmar then enables
        // it unless cSimulacao is true.
        btnConfirmar.setEnabled(false);

        ListaGrades();
    }

    /**
     * Linear search by grade id; returns null when no grade matches. The row listeners use the
     * result without a null check.
     */
    public Grade getGrade(int id) {
        for(Grade grade : grades)
            if(grade.id == id)
                return grade;
        return null;
    }

    // Duplica os apóstrofos para uso dentro de literais SQL
    private static String sqlTexto(Object valor) {
        // String.valueOf turns a null into the text "null". A value such as O'Neil comes out as
        // O''Neil.
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Copies the bulk quantity text into every row whose checkbox is ticked. It reads the checkbox
     * state itself, not Grade.marcado. Each setText fires that row's text listener, which updates
     * the Grade quantity; an empty bulk field therefore sets the ticked rows to 0.
     */
    public void setarQtdMarcados() {
        List<View> lts = new ArrayList();
        for (int i = 0; i < pnlContentGrade.getChildCount(); i++)
        {
            View v = pnlContentGrade.getChildAt(i);
            if (v != null && ((v instanceof LinearLayout)) && (v.getId() != R.id.LayoutGrade)) {
                lts.add(v);
            }
        }

        for (View v : lts)
        {
            LinearLayout pnlGradeLista = (LinearLayout)v;
            CheckBox chkMarcado = null;
            EditText qtdItem = null;

            // Each row holds exactly one CheckBox and one EditText, added by GradeLocal, so both
            // are found here.
            for (int ii = 0; ii < pnlGradeLista.getChildCount(); ii++)
            {
                v = pnlGradeLista.getChildAt(ii);
                if (v != null)
                {
                    if ((v instanceof CheckBox)) {
                        chkMarcado = (CheckBox)v;
                    } else if ((v instanceof EditText)) {
                        qtdItem = (EditText)v;
                    }
                }
            }
            if ((chkMarcado != null) && (qtdItem != null) && (chkMarcado.isChecked()))
                qtdItem.setText(txtQtdGradeMarcados.getText());
        }

    }

    /**
     * Saves each grade with quantity above zero as an order item and then closes with RESULT_OK. A
     * failure on one grade shows a message, and the loop goes on with the next grade.
     */
    public void lancarGrades() {

        for(Grade grade : grades)
        {
            if (grade.quantidade > 0)
            {
                try {

                    float fVLUnitario = grade.vlGrade;
                    float fPercDesc, fVLDesconto;
                    // The typed discount is an amount per unit, and the percent is derived from
                    // it: a price of 50 with a discount of 5 gives 10. A price of 0 makes the
                    // float division give Infinity or NaN rather than throw.
                    if ((txtDescontoGrade.getVisibility() == View.VISIBLE) && (!txtDescontoGrade.getText().toString().isEmpty())) {
                        fVLDesconto = BeeUtils.editTextToFloat(txtDescontoGrade);
                        fPercDesc = (fVLDesconto / fVLUnitario * 100);
                    } else {
                        fVLDesconto = 0;
                        fPercDesc = 0;
                    }

                    // For a new order the parent order form is saved first to obtain a real order
                    // number. This happens only once, because later grades see the new number. It
                    // needs that fragment to be registered under this tag.
                    if ("Novo".equals(cPedPedido))
                    {
                        PedidoCadForm fr = (PedidoCadForm) getFragmentManager().findFragmentByTag("bee.mobile.form.cadastro.PedidoCadForm");
                        fr.SalvaPedido(false);
                        cPedPedido = fr.getcCodigoPedido();
                    }

                    boolean bAlterar = false;
                    int alterarID = 0;
                    // Looks for an item already stored for this order, product and grade, with "0"
                    // passed as the default when none is found.
                    alterarID = Integer.valueOf(BeeUtils.getSqlParamStr("select id_pedidoitem as id from pedidoitem where PEDIDO = "+ cPedPedido + " and CODIGO = " + cCodigoItem + " and ID_ITEMGRADE = " + grade.id, "id",db_r3, "0"));
                    if (alterarID > 0) {
                        bAlterar = true;
                    } else {
                        // A new item gets the next id in the order; for existing ids 1 to 3 the
                        // result is 4.
                        alterarID = Integer.valueOf(BeeUtils.getSqlParamStr("select max(id_pedidoitem) + 1 as id from pedidoitem where PEDIDO = " + cPedPedido, "id", db_r3, "0"));
                    }
                    // Guards the case where no id could be derived, so the first item of an order
                    // gets id 1.
                    if (alterarID == 0)
                        alterarID = 1;

                    StringBuilder sSQL = new StringBuilder();
                    if (bAlterar) {
                        // An existing item only gets its quantity replaced; price, discount and
                        // descriptions stay as stored.
                        sSQL.append(" UPDATE PEDIDOITEM SET QTDE = " + grade.quantidade + " where PEDIDO = "+ cPedPedido + " and ID_PEDIDOITEM = " + alterarID);
                    } else {
                        // The values appended below follow this column list one for one, so a
                        // column added here needs its value added at the same position.
                        sSQL.append(" INSERT INTO PEDIDOITEM ( ");
                        sSQL.append("  PEDIDO ");
                        sSQL.append(" ,REGISTRO ");
                        sSQL.append(" ,ID_PEDIDOITEM ");
                        sSQL.append(" ,EMPRESA ");
                        sSQL.append(" ,TROCA ");
                        sSQL.append(" ,CLIENTE ");
                        sSQL.append(" ,NOME ");
                        sSQL.append(" ,ESPECIE ");
                        sSQL.append(" ,CONDICAO ");
                        sSQL.append(" ,OBSV1 ");
                        sSQL.append(" ,OBSV2 ");
                        sSQL.append(" ,CODIGO ");
                        sSQL.append(" ,DESCRICAO ");
                        sSQL.append(" ,DESCRICAOGRADE ");
                        sSQL.append(" ,UNIDADE ");
                        sSQL.append(" ,EMBALAGEM ");
                        sSQL.append(" ,QE,QTDE ");
                        sSQL.append(" ,VLRNORMAL ");
                        sSQL.append(" ,VLRDESC ");
                        sSQL.append(" ,PERCDESC ");
                        sSQL.append(" ,QEC ");
                        sSQL.append(" ,VALOR ");
                        sSQL.append(" ,VLRFRETE ");
                        sSQL.append(" ,ID_LOCALESTOQUE ");
                        sSQL.append(" ,ID_ITEMGRADE ");
                        sSQL.append(" ,ID_ITEMSERIAL ");
                        sSQL.append(" ,ID_CODIGOBARRAS_SERIAL ");
                        sSQL.append(" ,ID_PEDIDO_ORIGEM ");
                        sSQL.append(" ,ID_PEDIDO_ITEM_ORIGEM ");
                        sSQL.append(" ,ID_TABELAPRECO ");
                        sSQL.append(" ,SALDO ");
                        sSQL.append(" ,FL_TROCA ");
                        sSQL.append(" ,QT_DEVOLVIDO ");
                        sSQL.append(" ,FL_TIPOITEM ");
                        sSQL.append(" ,DS_OBSERVACAO ");
                        sSQL.append(" ) VALUES ( '");

                        sSQL.append(cPedPedido);
                        sSQL.append("','"     + cPedPedido);
                        sSQL.append("','"     + alterarID);
                        // The company id is appended unquoted after a literal 0, so "3" becomes 03
                        // and an empty value becomes 0.
                        sSQL.append("',0"     + BeeUtils.getExtrasStr(extras, "ID_EMPRESA"));
                        sSQL.append(",'N");
                        sSQL.append("','"     + Cliente.getInstance().id);
                        sSQL.append("','"     + sqlTexto(Cliente.getInstance().nome));
                        sSQL.append("','"     + sqlTexto(BeeUtils.getExtrasStr(extras, "CPEDESPECIE")));
                        sSQL.append("','"     + sqlTexto(BeeUtils.getExtrasStr(extras, "CPEDCONDICAO")));
                        sSQL.append("','"     + sqlTexto(BeeUtils.getExtrasStr(extras, "CPEDOBSV1")));
                        sSQL.append("','"     + sqlTexto(BeeUtils.getExtrasStr(extras, "CPEDOBSV2")));
                        sSQL.append("','"     + cCodigoItem);
                        // dsItem holds DS_GRADE, and it fills both DESCRICAO and DESCRICAOGRADE.
                        sSQL.append("','"     + sqlTexto(grade.dsItem));
                        sSQL.append("','"     + sqlTexto(grade.dsItem));
                        // The unit code fills both UNIDADE and EMBALAGEM.
                        sSQL.append("','"     + sqlTexto(BeeUtils.getExtrasStr(extras, "CITEMUNIDADE")));
                        sSQL.append("','"     + sqlTexto(BeeUtils.getExtrasStr(extras, "CITEMUNIDADE")));
                        sSQL.append("','0");
                        sSQL.append("','"     + grade.quantidade);
                        sSQL.append("','"     + grade.vlGrade);
                        sSQL.append("','"     + fVLDesconto);
                        sSQL.append("','"     + fPercDesc);
                        sSQL.append("','0");
                        // Net unit price, not a line total: a price of 50 with a discount of 5
                        // stores 45.
                        sSQL.append("','"     + (grade.vlGrade - fVLDesconto));
                        sSQL.append("','0");
                        sSQL.append("','0");
                        // The grade id closes the quoted run; each "," + null below appends the
                        // text null, which SQL reads as NULL.
                        sSQL.append("'," + grade.id);
                        sSQL.append("," + null);                         //ID_ITEMSERIAL
                        sSQL.append("," + null);                         //ID_CODIGOBARRAS_SERIAL
                        sSQL.append(",'0");                              //ID_PEDIDO_ORIGEM
                        sSQL.append("'," + null);                        //ID_PEDIDO_ITEM_ORIGEM
                        sSQL.append("," + null);                         //ID_TABELAPRECO
                        sSQL.append(",'0");                              //SALDO
                        sSQL.append("','N");                             //FL_TROCA
                        sSQL.append("','0");                             //QT_DEVOLVIDO
                        sSQL.append("','N");                             //FL_TIPOITEM
                        sSQL.append("','");                              //DS_OBSERVACAO
                        sSQL.append("')");
                    }

                    // Each grade runs as its own statement, so grades saved before a failure stay
                    // saved.
                    db_r3.execSQL(sSQL.toString());
                    BeeUtils.esconderTeclado(getActivity(), getView());

                } catch (Exception e) {
                    e.printStackTrace();
                    BeeMsg.showMessage(getActivity(), "Erro", "Ocorreu um erro durante o processo!");
                }
            }
        }

        // Fecha o teclado virtual
        BeeUtils.esconderTeclado(getActivity());

        // Returned whether or not any item was written; the caller receives the possibly new order
        // number and the company id.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("PEDIDO", cPedPedido);
        resultIntent.putExtra("ID_EMPRESA", BeeUtils.getExtrasStr(extras, "ID_EMPRESA"));
        fragmentoVoltarComResultado(Activity.RESULT_OK, resultIntent);
    }

    //Listar as Grades
    public void ListaGrades() {

        // Rebuilds the list. It removes the old rows, queries the grades with their prices,
        // optionally filters them, then adds one Grade and one cloned row per result. The confirm
        // button is disabled while this runs.
        BeeLoading loading = new BeeLoading(cnt);
        loading.handleMsg.start();
        btnConfirmar.setEnabled(false);

        //Removendo as linhas da lista
        List<View> lts = new ArrayList();

        // Only LinearLayout children other than the template are grade rows; the template must
        // stay so it can be cloned again.
        for (int i = 0; i < pnlContentGrade.getChildCount(); i++)
        {
            View v = pnlContentGrade.getChildAt(i);
            if (v != null && ((v instanceof LinearLayout)) && (v.getId() != R.id.LayoutGrade)) {
                lts.add(v);
            }
        }

        for (View v: lts) {
            pnlContentGrade.removeView(v);
        }
        // Removing a list's own elements from itself empties it.
        grades.removeAll(grades);
        gradesLista.removeAll(gradesLista);

        try {
            Cursor c;
            StringBuilder sSQL = new StringBuilder();

            float fEstoque = 0;
            float fQuantidadeGrade = 0;
            float fValorGrade = 0;

            String cUnidadeMedida = BeeUtils.getExtrasStr(extras, "CITEMUNIDADE");
            int cCliente = BeeUtils.getExtrasInt(extras, "CPEDCLIENTE");

            boolean UtilizaNovaTelaItem = BeeUtils.getParamLocalBol("utilizanovalistaitem", "1", db_r3);

            //SQL com a hierarquia de Precificação
            sSQL.append(" select pg.id_itemgrade ");
            sSQL.append(" ,pg.ds_grade ");
            sSQL.append(" ,pg.vl_valor ");
            // A client table (fl_pessoa 'C', linked to this client) takes precedence over a
            // general table (fl_pessoa 'V', linked to pessoa 0 and not to this client). The table
            // value is the sale price minus the fixed discount, for example 100 - 10 = 90, or 0
            // when neither table matches.
            sSQL.append(" ,coalesce(tp.tabelapreco, tpv.tabelapreco) as tabelapreco ");
            sSQL.append(" ,coalesce(tp.precovenda,tpv.precovenda,0) - coalesce(tp.vl_desconto_fixo,tpv.vl_desconto_fixo,0) as vl_valor_tabela ");
            sSQL.append(" ,pg.ds_grade_completo ");
            sSQL.append(" ,pg.ds_cor_hex ");
            sSQL.append(" from produtos_grade pg ");
            sSQL.append("      left join produtos_tabpreco tp on (tp.item = pg.id_item and tp.id_itemgrade = pg.id_itemgrade and tp.fl_pessoa = 'C' and tp.unidademedida = '" + cUnidadeMedida + "'");
            sSQL.append("                                     and exists(select 1 from produtos_tabpreco_pes tpp where tpp.tabelapreco = tp.tabelapreco and tpp.pessoa = " + cCliente + "))");
            sSQL.append("      left join produtos_tabpreco tpv on (tpv.item = pg.id_item and tpv.id_itemgrade = pg.id_itemgrade and tpv.fl_pessoa = 'V' and tpv.unidademedida = '" + cUnidadeMedida + "'");
            sSQL.append("                                     and exists(select 1 from produtos_tabpreco_pes tpvp where tpvp.tabelapreco = tpv.tabelapreco and tpvp.pessoa = 0)");
            sSQL.append("                                     and not exists(select 1 from produtos_tabpreco_pes tpvp where tpvp.tabelapreco = tpv.tabelapreco and tpvp.pessoa = " + cCliente + "))");

            sSQL.append(" where pg.id_item = " + cCodigoItem);
            sSQL.append(" and   pg.sg_medida = '" + cUnidadeMedida + "'");

            // Which setting decides depends on utilizanovalistaitem. When the chosen one applies,
            // only grades whose summed stock is above zero are listed, restricted to cTipoEstoque
            // when it is not empty.
            if(( ! UtilizaNovaTelaItem && BeeUtils.getParamLocalInt("estoque_zero", db_r3) > 0) || ( UtilizaNovaTelaItem && BeeUtils.getPadrao("ProdutosLista", "btnEstoque").equals("1"))) {
                sSQL.append(" and (select sum(pe.QT_QUANTIDADE) from produtos_estoque pe where pe.id_item = pg.id_item and   pe.id_itemgrade = pg.id_itemgrade " + (! cTipoEstoque.equals("") ? "and   fl_tipo_estoque = '" + cTipoEstoque + "' " : "") + ") > 0" );
            }

            // Sorts by the grade item order when that column exists, otherwise by grade name.
            if (BeeUtils.campoExiste(db_r3Att, "PRODUTOS_GRADE", "ID_GRADEITEM")) {
                sSQL.append(" order by pg.id_gradeitem");
            } else {
                sSQL.append(" order by pg.ds_grade");
            }

            c = db_r3Att.rawQuery(sSQL.toString(), null);

            c.moveToFirst();
            Grade googleGrade;
            while (!c.isAfterLast()) {

                // VERIFICAR SE ARTIGO FOI JA COMPRADO ANTES
                // BUSCAR QUANTAS COMPRAS/DEVOLUCOES DE TODOS OS CSGS
                if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 2) {
                    // With option 2, the quantities of earlier CSG orders for this client and
                    // product are summed. The sum covers the product, not the grade, so every row
                    // gets the same value and is either kept or skipped. When the cursor is null
                    // the row is kept and the previous sum is reused.
                    sSQL = new StringBuilder();
                    sSQL.append("SELECT SUM(pi.QTDE) as QTDE from pedidoitem pi ");
                    sSQL.append("\t join pedido p on (p.pedido = pi.pedido) ");
                    sSQL.append("where p.FLTIPOPED = 'CSG' ");
                    sSQL.append("and   p.CLIENTE = '" + extras.getString("CPEDCLIENTE") + "' ");
                    sSQL.append("and   pi.CODIGO = '" + cCodigoItem + "'; ");

                    Cursor qtdeCompradas = BeeUtils.getCursor(cnt, sSQL.toString(), db_r3);
                    if (qtdeCompradas != null) {
                        fQuantidadeGrade = BeeUtils.getCursorFloat(cnt,qtdeCompradas, "QTDE");
                        qtdeCompradas.close();
                        if (fQuantidadeGrade <= 0) {
                            // The cursor must advance before continue, or the loop would keep
                            // reading the same row.
                            c.moveToNext();
                            continue;
                        }
                    }
                }

                // Set before GradeLocal is built, because the constructor takes the row id from
                // it.
                cCodigoGrade = c.getInt(c.getColumnIndex("ID_ITEMGRADE"));
                String cDescGrade = c.getString(c.getColumnIndex("DS_GRADE_COMPLETO"));

                // Keeps the text from the ": " marker up to the first "]", space included: "[Cor:
                // Azul]" becomes " Azul". A description with ": " but no "]" throws, and the
                // listing ends in the error message.
                if (cDescGrade.contains(": "))
                {
                    cDescGrade = cDescGrade.substring(cDescGrade.indexOf(": ") + 1);
                    cDescGrade = cDescGrade.substring(0, cDescGrade.indexOf("]"));
                }

                // The template labels serve as staging: clone copies whatever text they hold at
                // that moment.
                lblDescGrade.setText(cDescGrade);

                //Valor Padrão
                fValorGrade = BeeUtils.getCursorFloat(c,"vl_valor");
                //Caso possua cliente na tela e este tenha tabela de preço restrita então valor deve ser o desta
                if (idTabelaPrecoPar > 0 && idTabelaPrecoPar == c.getInt(c.getColumnIndex("tabelapreco"))) {
                    // Applies only when the caller's price table is the table that supplied this
                    // row's table price.
                    fValorGrade = BeeUtils.getCursorFloat(c,"vl_valor_tabela");
                }
                lblValorGrade.setText(BeeUtils.formataNumero(fValorGrade));

                // Clears the template quantity so each new row starts empty.
                txtQtdGrade.setText("");

                // Available stock is the stored total minus the earlier CSG purchases, for example
                // 10 - 4 = 6; fQuantidadeGrade stays 0 unless option 2 set it.
                fEstoque = BeeUtils.getSqlParamInt("select sum(qt_quantidade) as qt_saldo from produtos_estoque where id_item = " + cCodigoItem + " and id_itemgrade = " + cCodigoGrade, "qt_saldo", db_r3Att, 0) - fQuantidadeGrade;

                grades.add(googleGrade = new Grade(c.getInt(c.getColumnIndex("ID_ITEMGRADE")), c.getString(c.getColumnIndex("DS_GRADE")), c.getString(c.getColumnIndex("DS_GRADE_COMPLETO")), c.getString(c.getColumnIndex("DS_COR_HEX")), fValorGrade, fEstoque));

                // The row is cloned from the template, so the template's text must be filled in
                // first.
                GradeLocal gridLocal = new GradeLocal(pnlGrade, lblDescGrade, lblValorGrade, txtQtdGrade);
                gradesLista.add(gridLocal);
                // clone picks the background from the child count before this add, which matches
                // the index parity used by mudaCorGrade.
                pnlContentGrade.addView(gridLocal.panelPadrao);

                c.moveToNext();
            }

            c.close();

        } catch (Exception e) {
            // On failure the rows added so far stay on screen, and the confirm button stays
            // disabled.
            loading.cancel();
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível listar itens com grade.", e);
            return;
        }

        loading.cancel();
        habilitaConfirmar();
    }

    /**
     * Highlights the clicked row and resets every other child, template included, to the
     * alternating color of its index. The highlight is visual only and does not change
     * Grade.marcado.
     */
    public void mudaCorGrade(View chkGradeClick) {
        int p = this.pnlContentGrade.getChildCount();
        for (int i = 0; i < p; i++) {

            View v = this.pnlContentGrade.getChildAt(i);

            // Rows carry their grade id as view id, so the match is by grade.
            if (v.getId() == chkGradeClick.getId()) {
                chkGradeClick.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada));
            }
            else {
                if (i % 2 == 0) {
                    v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
                }
                else {
                    v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
                }
            }
        }
    }

    public void habilitaConfirmar() {
        // Enabled only outside simulation.
        btnConfirmar.setEnabled(!cSimulacao);
    }

    /**
     * Holds one grade row's data: id, names, color, price and stock from the listing, plus the
     * marked state and quantity the row listeners write into it.
     */
    public class Grade
    {
        private final int id;
        /**
         * Filled from DS_GRADE, and used as the item description on insert.
         */
        private final String dsItem;
        /**
         * Filled from DS_GRADE_COMPLETO.
         */
        private final String dsGrade;
        private final String dsCor;
        /**
         * Stock available when listed; nothing in this fragment checks quantities against it.
         */
        private final float qtSaldo;
        private final float vlGrade;
        /**
         * Set by the row checkbox; the save path reads only quantidade.
         */
        private boolean marcado = false;
        /**
         * Updated on every edit of the row quantity; only values above 0 are saved.
         */
        private int quantidade = 0;

        /**
         * Argument order puts the price before the stock, unlike the field order.
         */
        public Grade(int id, String dsItem, String dsGrade, String dsCor, float vlGrade, float qtSaldo) {
            this.id = id;
            this.dsItem = dsItem;
            this.dsGrade = dsGrade;
            this.dsCor = dsCor;
            this.vlGrade = vlGrade;
            this.qtSaldo = qtSaldo;
        }

    }

    /**
     * Builds one grade row by copying the template views, and ties its checkbox and quantity field
     * to the Grade with the same id.
     */
    public class GradeLocal
    {
        private LinearLayout panelPadrao;
        private CheckBox chkNovo;
        private TextView lblDescNovo;
        private TextView lblValorNovo;
        private EditText txtQtdNovo;
        /**
         * Grade id of this row, taken from cCodigoGrade when the row is built.
         */
        private final int incId;

        public GradeLocal(LinearLayout lytGrade, TextView lblDesc, TextView lblValor, EditText txtQtd)
        {
            // Must be assigned before clone, which uses it for ids and tags.
            this.incId = cCodigoGrade;

            clone(lytGrade, lblDesc, lblValor, txtQtd);

            this.panelPadrao.setId(cCodigoGrade);

            // The add order of the four children sets their on-screen order; setarQtdMarcados
            // finds them by type, not by position.
            this.panelPadrao.addView(this.chkNovo);
            this.panelPadrao.addView(this.lblDescNovo);
            this.panelPadrao.addView(this.lblValorNovo);
            this.panelPadrao.addView(this.txtQtdNovo);
            this.panelPadrao.setId(this.incId);

            // A tap on the row only recolors the list.
            this.panelPadrao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    mudaCorGrade(view);
                }
            });

        }

        /**
         * Creates the panel and four child views, copying layout, padding, gravity, colors and
         * visibility from the template. Each child id is the template id plus the grade id, and
         * each tag is the grade id; the listeners look up the Grade through that tag.
         */
        public void clone(LinearLayout lytGrade, TextView lblDesc, TextView lblValor, EditText txtQtd)
        {
            this.panelPadrao = new LinearLayout(cnt);
            this.panelPadrao.setId(this.incId);
            this.panelPadrao.setTag(Integer.valueOf(this.incId));

            this.panelPadrao.setLayoutParams(lytGrade.getLayoutParams());
            // Even child counts get the odd-row color, matching mudaCorGrade.
            if (pnlContentGrade.getChildCount() % 2 == 0) {
                this.panelPadrao.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
            }
            else {
                this.panelPadrao.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
            }

            this.panelPadrao.setOrientation(lytGrade.getOrientation());
            this.panelPadrao.setWeightSum(lytGrade.getWeightSum());
            this.panelPadrao.setPadding(lytGrade.getPaddingLeft(), lytGrade.getPaddingTop(), lytGrade.getPaddingRight(), lytGrade.getPaddingBottom());
            this.panelPadrao.setVisibility(View.VISIBLE);

            this.chkNovo = new CheckBox(cnt);
            this.chkNovo.setId(chkGrade.getId() + this.incId);
            this.chkNovo.setTag(Integer.valueOf(this.incId));
            this.chkNovo.setVisibility(chkGrade.getVisibility());
            this.chkNovo.setText(chkGrade.getText());
            this.chkNovo.setLayoutParams(chkGrade.getLayoutParams());
            this.chkNovo.setGravity(chkGrade.getGravity());
            this.chkNovo.setTextColor(chkGrade.getTextColors());

            // Keeps Grade.marcado in step with the checkbox.
            this.chkNovo.setOnClickListener(v -> {
                Grade grade = getGrade((Integer) v.getTag());
                grade.marcado = ((CheckBox) v).isChecked();
            });

            this.lblDescNovo = new TextView(cnt);
            this.lblDescNovo.setId(lblDesc.getId() + this.incId);
            this.lblDescNovo.setTag(Integer.valueOf(this.incId));
            this.lblDescNovo.setVisibility(lblDesc.getVisibility());
            this.lblDescNovo.setText(lblDesc.getText());
            this.lblDescNovo.setLayoutParams(lblDesc.getLayoutParams());
            this.lblDescNovo.setGravity(lblDesc.getGravity());
            this.lblDescNovo.setTextColor(lblDesc.getTextColors());

            this.lblValorNovo = new TextView(cnt);
            this.lblValorNovo.setId(lblValor.getId() + this.incId);
            this.lblValorNovo.setTag(Integer.valueOf(this.incId));
            this.lblValorNovo.setVisibility(lblValor.getVisibility());
            this.lblValorNovo.setText(lblValor.getText());
            this.lblValorNovo.setLayoutParams(lblValor.getLayoutParams());
            this.lblValorNovo.setPadding(lblValor.getPaddingLeft(), lblValor.getPaddingTop(), lblValor.getPaddingRight(), lblValor.getPaddingBottom());
            this.lblValorNovo.setGravity(lblValor.getGravity());
            this.lblValorNovo.setTextColor(lblValor.getTextColors());

            this.txtQtdNovo = new EditText(cnt);
            this.txtQtdNovo.setId(txtQtd.getId() + this.incId);
            this.txtQtdNovo.setTag(Integer.valueOf(this.incId));
            this.txtQtdNovo.setVisibility(txtQtd.getVisibility());
            // Copies the template text, which ListaGrades has just cleared.
            this.txtQtdNovo.setText(txtQtd.getText());
            this.txtQtdNovo.setLayoutParams(txtQtd.getLayoutParams());
            this.txtQtdNovo.setGravity(txtQtd.getGravity());
            this.txtQtdNovo.setBackgroundDrawable(txtQtd.getBackground());
            this.txtQtdNovo.setTextColor(txtQtd.getTextColors());
            // The copied input type keeps the field for the same kind of input as the template.
            this.txtQtdNovo.setInputType(txtQtd.getInputType());

            this.txtQtdNovo.addTextChangedListener(new TextChangedListener<EditText>(this.txtQtdNovo) {
                @Override
                public void onTextChanged(EditText item, Editable s) {
                    final String value = s.toString();

                    final Grade grade = getGrade((Integer)(item.getTag()));
                    // An empty field counts as 0; "12" sets 12.
                    grade.quantidade = value.isEmpty() ? 0 : Integer.valueOf(value);
                }
            });
        }

    }

}
