/*
 * Shows one product's history grouped by month and lets the user pick a month to drill into.
 * onActivityCreated reads the product from the arguments, opens the databases, binds the layout's
 * template row and buttons, then calls Listar. Listar queries HISTORICO once per month and appends
 * a cloned copy of the template row for each month. Clicking a row stores its month in cMesClick,
 * highlights it and enables btnNotas; the navigation methods then pass product code, name and that
 * month in a Bundle to the next form. cMesClick is the shared selection state, and
 * cancelaSelecionados clears it before each new selection.
 */
package bee.mobile.form.outros;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.classes.Produtos;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoricoMesProdForm extends BeeFragment {

    // ESPAÇO PARA DECLARAÇÃO DE CLASSES E VARIÁVEIS GERAIS DO FORM [INICIO]

    SQLiteDatabase db_r3Att; // banco de dados
    /**
     * History database; Listar reads the HISTORICO table only from this handle.
     */
    SQLiteDatabase db_r3AttHis; // banco de dados
    xConfig xconfig; // config

    /**
     * Holds every Item row built by Listar, in display order; nothing in this class removes
     * entries.
     */
    private List<Item> clientes = new ArrayList<>();

    String cCodigoProduto;
    String cNomeProduto;
    /**
     * Month key of the selected row, copied from the row's tag; it is empty after
     * cancelaSelecionados and null until a row is first clicked.
     */
    String cMesClick;
    String nPedido;

    LinearLayout pnlContent       = null;
    /**
     * Template row bound from the layout. Listar writes each month's values into it and its
     * labels, and Item copies them into fresh views, so the template is only read as a source and
     * is never appended by Listar.
     */
    LinearLayout pnlItem          = null;
    TextView     lblMes           = null;
    TextView     lblNroPedido     = null;
    TextView     lblQuant    = null;
    TextView     lblValorTotal    = null;
    Button       btnNotas         = null;
    Button       btnFechar        = null;


    ArrayList aObjGrid1 = new ArrayList();
    ArrayList aObjDelete = new ArrayList();

    // ESPAÇO PARA DECLARAÇÃO DE CLASSES E VARIÁVEIS GERAIS DO FORM [FINAL]

    View.OnClickListener handler = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Dispatches on view id rather than on the button reference; btnNotas is given id 5 in
            // onActivityCreated, so changing either number alone breaks the link.
            if (v.getId() == 2){
                ListaQuemCompra();
            }

            if (v.getId() == 3){
                ListaQuemComprou();
            }

            if (v.getId()==4){
                ListaQuemNCompra();
            }

            if (v.getId()==5){
                NotasProdutos();
            }

        }
    };



    public void NotasProdutos(){
        // Prefixing "0" lets an empty selection parse as 0 instead of throwing: "" becomes "0",
        // which gives 0 and shows the warning, while "3" becomes "03", which gives 3 and
        // navigates.
        if (Integer.parseInt("0" + cMesClick.trim())>0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CONFIG", xconfig);
            // Customer and date fields are fixed to "0" or empty; only product and month carry the
            // selection.
            bundle.putString("CODIGO", "0");
            bundle.putString("NOME", "");
            bundle.putString("MES", cMesClick);
            bundle.putString("DATA1", "0");
            bundle.putString("DATA2", "0");
            bundle.putString("PRODUTO", cCodigoProduto);
            bundle.putString("PRODDESC", cNomeProduto);
            BeeUtils.navegacao(HistoricoListaNotasForm.class, bundle, true, this, 1);

        }else{
            new util().showmessage(getActivity(),"Atenção","Selecione o mês!");
        }

    }

    public void ListaQuemCompra(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG",xconfig);
        bundle.putString("CODIGOPRODUTO",cCodigoProduto);
        bundle.putString("NOMEPRODUTO",cNomeProduto);
        // MES is fixed to "0" here, so unlike ListaQuemComprou this needs no selected row.
        bundle.putString("MES","0");
        bundle.putString("NAO","N");
        BeeUtils.navegacao(HistoricoQuemForm.class, bundle, true, this, 1);
    }

    public void cancelaSelecionados(){
        // Clears the selection first; the row click listener sets cMesClick again right after
        // calling this.
        cMesClick = "";
        for (int i=0; i < pnlContent.getChildCount(); i++){
            View v = pnlContent.getChildAt(i);
            if (v!=null && v instanceof LinearLayout) {

                // Restores the alternating colors by child index with the same rule clone uses
                // when a row is added: even index gets the Impar color, odd gets Par, so row 0 is
                // corLinhaListaRegistroImpar.
                if (i%2==0) {
                    v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
                } else {
                    v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
                }


            }
        }

    }

    public void ListaQuemComprou() {
        // Same "0"-prefix parse as NotasProdutos, so an empty selection shows the alert instead of
        // throwing.
        if (Integer.parseInt("0" + cMesClick.trim())>0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CONFIG", xconfig);
            bundle.putString("CODIGOPRODUTO", cCodigoProduto);
            bundle.putString("NOMEPRODUTO", cNomeProduto);
            bundle.putString("MES", cMesClick);
            bundle.putString("NAO", "N");

            BeeUtils.navegacao(HistoricoQuemForm.class, bundle,true, this, 1);
        }else{
            new util().showalert(getActivity(),"Selecione a Nota!");
        }
    }

    public void ListaQuemNCompra(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG",xconfig);
        bundle.putString("CODIGOPRODUTO",cCodigoProduto);
        bundle.putString("NOMEPRODUTO",cNomeProduto);
        // Unlike ListaQuemCompra, this forwards cMesClick as it is, so it may be empty or null
        // when no row is selected; NAO "S" is what sets this call apart from the other two
        // HistoricoQuemForm calls.
        bundle.putString("MES",cMesClick);
        bundle.putString("NAO","S");

        BeeUtils.navegacao(HistoricoQuemForm.class, bundle,true, this, 1);
    }

    public void Listar(){

        BeeLoading loading = new BeeLoading(getActivity());
        loading.handleMsg.start();

        util u = new util();
        Cursor c;

        // When the history table is missing, the list stays empty and the loading indicator is
        // only started and cancelled.
        if (BeeUtils.tabelaExiste(db_r3AttHis,"HISTORICO")) {
            try {

                // One row per month for this product; cCodigoProduto is inserted unquoted, so it
                // must be numeric text. REGISTROS and ITENS are selected, but only MES is read
                // below.
                String sql = "SELECT MES, COUNT(DISTINCT(REGISTRO)) AS REGISTROS, COUNT(REGISTRO) AS ITENS " +
                        " FROM HISTORICO " +
                        " WHERE CODIGO="+cCodigoProduto+
                        " GROUP BY MES " +
                        " ORDER BY MES ";

                c = db_r3AttHis.rawQuery(sql, null);
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    Integer qtd_s = 0;
                    Integer qtd_e = 0;
                    Float faturado_s = 0f;
                    Float faturado_e = 0f;
                    Float valor_s = 0f;
                    Float valor_e = 0f;

                    String cAux = c.getString(c.getColumnIndex("MES"));

                    // Splits the month by TIPOREGISTRO; only "S" and "E" are used, other types are
                    // ignored, and a type with no rows keeps its zero defaults.
                    String sql2 = "SELECT TIPOREGISTRO, COUNT(DISTINCT(REGISTRO)) AS REGISTROS, sum(valor*faturado) AS VALOR, sum(faturado) AS FATURADO " +
                            " FROM HISTORICO " +
                            " WHERE CODIGO="+cCodigoProduto+" AND MES='"+cAux+"'" +
                            " GROUP BY TIPOREGISTRO";

                    Cursor c2 = db_r3AttHis.rawQuery(sql2, null);
                    c2.moveToFirst();

                    while (!c2.isAfterLast()) {

                        String tipo = c2.getString(c2.getColumnIndex("TIPOREGISTRO"));
                        Integer qtd = c2.getInt(c2.getColumnIndex("REGISTROS"));
                        Float valor = c2.getFloat(c2.getColumnIndex("VALOR"));
                        Float faturado = c2.getFloat(c2.getColumnIndex("FATURADO"));

                        if (tipo.equals("S")) {
                            qtd_s = qtd;
                            valor_s = valor;
                            faturado_s = faturado;
                        }else
                        if (tipo.equals("E")){
                            qtd_e = qtd;
                            valor_e = valor;
                            faturado_e = faturado;
                        }

                        c2.moveToNext();
                    }
                    c2.close();


                    // Net document count is S minus E: 10 S registros and 2 E give 8. Quantity and
                    // value are netted the same way, so a month with more E than S shows negative
                    // figures.
                    Integer npedidos = qtd_s-qtd_e;

                    // The month goes into the template row's tag and labels; Item.clone copies tag
                    // and text into the new row, which is how a row's click later recovers its
                    // month.
                    this.pnlItem.setTag(cAux);
                    this.lblMes.setText(u.NumberToMes(cAux));
                    this.lblQuant.setText(BeeUtils.formataNumero(faturado_s-faturado_e));
                    this.lblValorTotal.setText(BeeUtils.formataNumero(valor_s-valor_e));
                    this.lblNroPedido.setText(String.valueOf(npedidos));

                    // vincula o item clonado na lista; o listener da linha do grid fica nele
                    Item item = new Item(pnlItem,lblMes, lblNroPedido, lblQuant, lblValorTotal);
                    clientes.add(item);
                    // adiciona na lista de itens
                    pnlContent.addView(item.pnlItem);

                    c.moveToNext();
                }
                // c is not closed when an exception is thrown, since the catch block is empty.
                c.close();
            }catch (Exception e){
            }
        }

        // Reached after success or any caught exception, so the loading indicator is dismissed
        // either way; rows added before a failure stay on screen.
        loading.cancel();

    }

    /**
     * Wraps one visible month row. Its fields shadow the fragment's template fields of the same
     * names, so inside Item those names refer to the cloned views, not the template.
     */
    public class Item {
        private LinearLayout pnlItem;
        private TextView lblMes;
        private TextView lblNroPedido;
        private TextView lblQuant;
        private TextView lblValorTotal;

        public Item(LinearLayout pnlItem,  TextView lblMes, TextView lblNroPedido, TextView lblQuant, TextView lblValorTotal){

            // clone must run first because it creates the panel and labels that the following
            // addView calls attach.
            this.clone(pnlItem,lblMes,lblNroPedido, lblQuant, lblValorTotal);

            this.pnlItem.addView(this.lblMes);
            this.pnlItem.addView(this.lblNroPedido);
            this.pnlItem.addView(this.lblQuant);
            this.pnlItem.addView(this.lblValorTotal);

            this.pnlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnNotas.setEnabled(true);

                    // limpar seleção
                    cancelaSelecionados();

                    // cancelaSelecionados runs before this, so only the clicked row stays
                    // highlighted; the tag read here is the month that Listar stored.
                    v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada));
                    cMesClick = (String) v.getTag();
                }
            });
        }

        /**
         * Builds new views, copying layout params, text, colors and gravity from the template; the
         * template views cannot be added again because an Android view can have only one parent.
         */
        public void clone(LinearLayout layout, TextView mes, TextView nrped, TextView quant,  TextView vlrtotal) {
            pnlItem = new LinearLayout(getActivity());
            pnlItem.setId(layout.getId());
            pnlItem.setLayoutParams(layout.getLayoutParams());

            // The color is chosen from pnlContent's child count before this row is added, so the
            // first row (count 0) is Impar and the second is Par, matching cancelaSelecionados.
            if (pnlContent.getChildCount()%2==0) {
                pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
            }else{
                pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
            }
            pnlItem.setVisibility(LinearLayout.VISIBLE);
            pnlItem.setMinimumHeight(45);
            pnlItem.setOrientation(layout.getOrientation());
            pnlItem.setPadding(layout.getPaddingLeft(),layout.getPaddingTop(),layout.getPaddingRight(),layout.getPaddingBottom());
            pnlItem.setTag(layout.getTag());


            lblMes = new TextView(getActivity());
            lblMes.setText(mes.getText());
            lblMes.setLayoutParams(mes.getLayoutParams());
            lblMes.setTextColor(mes.getTextColors());
            lblMes.setGravity(mes.getGravity());
            lblMes.setTypeface( mes.getTypeface() );

            lblNroPedido = new TextView(getActivity());
            lblNroPedido.setText(nrped.getText());
            lblNroPedido.setLayoutParams(nrped.getLayoutParams());
            lblNroPedido.setTextColor(nrped.getTextColors());
            lblNroPedido.setGravity(nrped.getGravity());


            lblQuant = new TextView(getActivity());
            lblQuant.setText(quant.getText());
            lblQuant.setLayoutParams(quant.getLayoutParams());
            lblQuant.setTextColor(quant.getTextColors());
            lblQuant.setGravity(quant.getGravity());

            lblValorTotal = new TextView(getActivity());
            lblValorTotal.setText(vlrtotal.getText());
            lblValorTotal.setLayoutParams(vlrtotal.getLayoutParams());
            lblValorTotal.setTextColor(vlrtotal.getTextColors());
            lblValorTotal.setGravity(vlrtotal.getGravity());



        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_historicomesprodform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState, "Histórico", "Histórico por mês",
                                    R.drawable.ic_toolbar_historico, MainActivity.TIPO_MENU.MENU_BACK);

        // dados vindo do form anterior
        Bundle bundle = getArguments(); // params
        xconfig = (xConfig)bundle.getSerializable("CONFIG");
        // A Produtos object under PRODUTO takes precedence; otherwise code and name arrive as
        // separate strings.
        Produtos p = (Produtos) BeeUtils.getExtrasObj(bundle, "PRODUTO");
        if (p!=null){
            cCodigoProduto  = String.valueOf(p.idItem);
            cNomeProduto    = p.dsItem;
        }else {
            cCodigoProduto = BeeUtils.getExtrasStr(bundle, "CODIGOPRODUTO");
            cNomeProduto = BeeUtils.getExtrasStr(bundle, "NOMEPRODUTO");
        }

        db_r3Att = BeeDB.getDB3_user(); // banco de dados
        db_r3AttHis = BeeDB.getDB3_hist(); // banco de dados


        btnNotas = (Button) findViewById(R.id.btnNotas);
        btnFechar = (Button) findViewById(R.id.btnFechar);
        // declaração dos objetos do layout
        pnlContent = (LinearLayout) findViewById(R.id.LayoutContent);
        pnlItem = (LinearLayout) findViewById(R.id.LayoutItem);
        lblMes = (TextView) findViewById(R.id.lblItemMes);
        lblNroPedido = (TextView) findViewById(R.id.lblItemNrPedido);
        lblQuant = (TextView) findViewById(R.id.lblItemQuant);
        lblValorTotal = (TextView) findViewById(R.id.lblItemValorTotal);


        // Assigning id 5 is what routes this button to NotasProdutos in handler.
        btnNotas.setId(5);
        btnNotas.setOnClickListener(handler);
        // Disabled until a row is clicked, which ensures cMesClick is set before NotasProdutos
        // parses it.
        btnNotas.setEnabled(false);

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentoVoltar();
            }
        });


        // Listar runs only after all views are bound, because it writes into the template labels
        // and appends to pnlContent.
        Listar();
    }
}
