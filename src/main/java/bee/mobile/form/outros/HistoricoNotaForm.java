/*
 * Lists the items of one history document (REGISTRO), joined with product descriptions, in pages
 * of 50 inside a scrolling list supplied by the base class. onActivityCreated reads document, type
 * and customer from the arguments, fills the header, hides parts of the screen in report mode,
 * binds the list widgets and posts to mHandlerLoad. inserirDadosIniciais and inserirNovosDados
 * each call Listar, which appends the next page to mModel and advances mOffset. When cTipo is
 * "PED" and report mode is off, a print button asks for confirmation and prints the document.
 */
package bee.mobile.form.outros;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePedidoUtils;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentHistoricoNota;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoNota;

public class HistoricoNotaForm extends BeeFragmentHistoricoNota {

    // ESPAÇO PARA DECLARAÇÃO DE CLASSES E VARIÁVEIS GERAIS DO FORM [INICIO]

    SQLiteDatabase db_r3Att; // banco de dados
    SQLiteDatabase db_r3AttHis; // banco de dados
    xConfig xconfig; // config
    /**
     * Report mode flag from RELATORIO; true hides the month and customer panels and the print
     * option.
     */
    private boolean cRelatorio = false;
    String cCliente; // do cliente
    String cNomeCliente; // do clicente
    String cCodigoPro;
    String cRegistro;
    String cTipo;

    TextView lblNomeCliente = null;
    TextView lblCodigoDOC = null;
    TextView lblTipoDOC = null;
    LinearLayout pnlMes = null;
    LinearLayout pnlCliente = null;
    LinearLayout LayoutImprimirHistorico = null;
    Button btnImprimirHistorico = null;

    // ESPAÇO PARA DECLARAÇÃO DE CLASSES E VARIÁVEIS GERAIS DO FORM [FINAL]

    public void Listar(){

        util u = new util();

        try {
            //++++++++++++++++++++++++++++++++++++++++++++++++
            // Preenche o GRID com os registros do BD. [INICIO]

            // get count
            mSQLTotalRegistros = "select a.codigo,a.faturado,b.descricao,a.valor,a.unidade_sigla " +
                    "from " +
                    "HISTORICO a, " +
                    "PROD_HIST b " +
                    "where " +
                    "a.codigo = b.codigo and a.id_itemgrade = b.id_itemgrade " +
                    "and a.registro=" + cRegistro +
                    (cTipo.isEmpty()? "" :  " and a.tipo = '"+cTipo+"'") + " " +
                    "order by b.descricao";

            // Each call fetches at most 50 rows starting at mOffset: after a first page of 50 rows
            // mOffset is 50, so the next call asks for rows 50 to 99.
            String sql = mSQLTotalRegistros+" limit 50 offset " +mOffset;

            Cursor c = db_r3AttHis.rawQuery(sql,null);
            c.moveToFirst();

            while (!c.isAfterLast()) {

                // pega a qtd e valor
                float Quant = c.getFloat(c.getColumnIndex("FATURADO"));
                float Vlruntario = c.getFloat(c.getColumnIndex("VALOR"));
                // Line total is unit price times billed quantity, for example 2.5 × 4 = 10.
                float VlrTotal = Vlruntario * (Quant);

                ImageView imgflag = BeeUtils.showImagem(BeeUtils.getCursorInt(c, "CODIGO"), getActivity());

                // Products without a stored image get the placeholder drawable, so the model never
                // receives a null image view.
                if(imgflag == null) {
                    Drawable img = getResources().getDrawable( R.drawable.ic_itemlist_semimagem );
                    imgflag =  new ImageView(getActivity());
                    imgflag.setImageDrawable(img);
                }

                // The value passed after the unit price is the line's own VlrTotal.
                mModel.add(
                        new ModeloItemHistoricoNota("", c.getInt(c.getColumnIndex("CODIGO")),
                                c.getString(c.getColumnIndex("DESCRICAO")),
                                c.getString(c.getColumnIndex("UNIDADE_SIGLA")),
                                Quant, Vlruntario, VlrTotal,
                                imgflag.getDrawable())
                );
                // mOffset advances once per row actually read, not per page, so a short last page
                // leaves it at the true row count.
                mOffset++;
                c.moveToNext();
            }
            c.close();

            // se não tem registros, mostra um aviso
            setSemDadosVisivel(mModel.isEmpty());


            // Preenche o GRID com os registros do BD. [FINAL]
            //--------------------------------------------------


            // carrega o total de registros
            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);

        } catch (Exception exc){

            // On any failure, such as bad SQL or a missing column, the message is shown and saved;
            // rows already added to mModel stay, and mOffset keeps their count.
            String E = "*** MENSAGEM DE ERRO *** " + exc.getMessage();
            u.showmessage(getActivity(),"SQL ERR",E.toString());
            u.SaveErrMensagem(E);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_historiconotaform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState, "Histórico", "Histórico de itens de notas",
                                    R.drawable.ic_toolbar_historico, MainActivity.TIPO_MENU.MENU_BACK);

        // dados vindo do form anterior
        Bundle bundle = getArguments(); // params

        xconfig = (xConfig)bundle.getSerializable("CONFIG");
        cCliente = BeeUtils.getExtrasStr(bundle, "CODIGO");
        cNomeCliente = BeeUtils.getExtrasStr(bundle, "NOME");
        cRegistro = BeeUtils.getExtrasStr(bundle, "REGISTRO");
        cTipo = BeeUtils.getExtrasStr(bundle, "TIPO");
        cCodigoPro = BeeUtils.getExtrasStr(bundle, "PRODUTO");
        cRelatorio = BeeUtils.getExtrasBol(bundle, "RELATORIO");


        db_r3Att = BeeDB.getDB3_user(); // banco de dados
        db_r3AttHis = BeeDB.getDB3_hist(); // banco de dados

        lblNomeCliente = (TextView) findViewById(R.id.lblClienteNome);
        lblCodigoDOC = (TextView) findViewById(R.id.lblCodigoDOC);
        lblTipoDOC = (TextView) findViewById(R.id.lblTipoDOC);

        lblNomeCliente.setText(cNomeCliente);
        lblCodigoDOC.setText(cRegistro);
        lblTipoDOC.setText(cTipo);


        pnlMes = (LinearLayout)findViewById(R.id.LayoutMes);
        pnlCliente = (LinearLayout)findViewById(R.id.LayoutTitle);
        LayoutImprimirHistorico = (LinearLayout) findViewById(R.id.LayoutImprimirHistorico);
        btnImprimirHistorico = (Button) findViewById(R.id.btnImprimirHistorico);

        // Report mode hides both panels; the print area also needs cTipo to equal "PED", and cTipo
        // must be non-null here and in Listar.
        pnlMes.setVisibility(cRelatorio ? LinearLayout.GONE : LinearLayout.VISIBLE);
        pnlCliente.setVisibility(cRelatorio ? LinearLayout.GONE : LinearLayout.VISIBLE);
        LayoutImprimirHistorico.setVisibility(cRelatorio || !cTipo.equals("PED") ? LinearLayout.GONE : LinearLayout.VISIBLE);

        btnImprimirHistorico.setOnClickListener(view -> {
            msgImpressao();
        });

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvClientes);
        mTotalCarregado = (TextView) findViewById(R.id.totalCarregado);
        mTotalRegistro = (TextView) findViewById(R.id.totalRegistro);
        configListScroll();

        setExibirProgressbar(true);
        setExibirTotalRegistros(true);

        // Posting to mHandlerLoad after 50 ms defers its work until onActivityCreated has finished
        // binding the list views.
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    /**
     * "Não" closes the dialog with no action; "Sim" runs Imprime.
     */
    private void msgImpressao(){
        BeeMsg.showAlertYesNo(getActivity(),"Confirma a impressão?",
                "Não",(dialog, which) -> {
                },"Sim",(dialog, which) -> {
                    Imprime();
                });
    }

    public void Imprime(){

        BeePedidoUtils.Imprime(getContext(), this, true, cRegistro,
                false, xconfig, null);
    }

    @Override
    public void getTotalRegistros() {
        // Passes the history database, the one that mSQLTotalRegistros queries.
        super.getTotalRegistros(db_r3AttHis);
    }

    @Override
    public void inserirDadosIniciais() {
        // The initial load and each later page both go through Listar, which appends to mModel;
        // notifyDataSetChanged then refreshes the list.
        Listar();
        notifyDataSetChanged();
    }

    @Override
    public void inserirNovosDados() {
        Listar();
        notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }
}
