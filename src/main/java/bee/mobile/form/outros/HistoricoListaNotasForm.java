/*
 * Shows sales history documents from the history database as a paged, scrollable list of cards,
 * one per distinct registro, data and tipo row of historico. Filters come from the fragment
 * arguments read in onActivityCreated (client, seller, month, product, cancel mode, report mode)
 * and from a date period chosen through tipoPesquisaData. Listar builds the query, keeps an
 * unpaged copy for the inherited total count, fetches 50 rows from mOffset, and runs extra queries
 * per document for item count or quantity, total value and client details. Tapping a card, or the
 * "Itens" swipe button, copies the card's fields via preparaRegistro and opens HistoricoNotaForm
 * through Nota. In cancel mode the swipe button instead marks or unmarks the document in
 * DOC_OPERACAO.
 */
package bee.mobile.form.outros;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderHistoricoListaNotas;
import bee.mobile.utils.listscroll.list.BeeFragmentHistoricoListaNotas;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoListaNotas;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.Calendar;
import java.util.List;

public class HistoricoListaNotasForm extends BeeFragmentHistoricoListaNotas {
    xConfig xconfig;
    /**
     * Client code from the "CODIGO" argument; an empty or non-positive value means Listar adds no
     * client filter.
     */
    String cCliente;
    String cNomeCliente;
    String cRegistroClick;
    /**
     * The cXxxClick fields are filled by preparaRegistro from the tapped card and read by Nota and
     * getTemOperacao, so preparaRegistro must run first.
     */
    String cTipoClick;
    String cClienteClick;
    String cNomeClienteClick;
    String cMesParametro;
    String cDataInicial;
    String cDataFinal;
    String cCodigoPro;
    String cDescPro;
    String cNmVendedor;
    int cIdVendedor;
    boolean cCancelar = false;
    /**
     * Report mode applies the date filter from the first load, using the default period of today.
     */
    boolean cRelatorio = false;
    /**
     * Set once the user has chosen a period, so that the date filter is applied outside report
     * mode too.
     */
    boolean cSetouData = false;
    TextView lblCodigoClienteOuProduto = null;
    TextView lblNomeClienteOuProduto = null;
    TextView lblMes = null;
    LinearLayout pnlMes=null;
    LinearLayout pnlCliente=null;
    private TIPO_PESQUISA_DATA mTipoPesquisaData = TIPO_PESQUISA_DATA.TP_DT_HOJE;
    /**
     * Start and end of a custom period, filled by the two date picker listeners; the months are
     * stored 1-based.
     */
    private int mSelectedIniYear;
    private int mSelectedFimYear;
    private int mSelectedIniMonth;
    private int mSelectedFimMonth;
    private int mSelectedIniDay;
    private int mSelectedFimDay;
    SQLiteDatabase db_r3=null;
    SQLiteDatabase db_r3Att=null;
    SQLiteDatabase db_r3AttHis=null;
    /**
     * Returns true when DOC_OPERACAO in db_r3 already has a row for the clicked document, judged
     * by the row count of a select on ID_DOC. The cursor is closed in finally even when the query
     * throws.
     */
    private boolean getTemOperacao(){

        Cursor tcursor = null;
        boolean tRetorno = false;

        try {

            String tComando = "select ID_DOC from DOC_OPERACAO" + " WHERE "
                    + " ID_DOC =" + cRegistroClick;

            tcursor = BeeUtils.getCursor(this.getActivity(),  tComando, db_r3);

            if (tcursor.getCount() > 0) {
                tRetorno = true;
            }

        } finally {

            BeeUtils.closeCursor(tcursor);
        }

        return tRetorno;

    }
    public void Nota(){
        // The "0" prefix lets an empty registro parse as 0, so "" becomes "0" and falls to the
        // alert, while "123" becomes "0123", which is 123. A non-numeric value throws
        // NumberFormatException.
        if(Integer.parseInt("0"+cRegistroClick.trim())>0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CONFIG", this.xconfig);
            // When the list was opened for one client, that client is passed; otherwise the client
            // of the tapped card is used.
            bundle.putString("CODIGO", !this.cCliente.isEmpty() ? this.cCliente : this.cClienteClick);
            bundle.putString("NOME", !this.cNomeCliente.isEmpty() ? this.cNomeCliente : this.cNomeClienteClick);
            bundle.putString("REGISTRO", this.cRegistroClick);
            bundle.putString("TIPO", this.cTipoClick);
            bundle.putString("PRODUTO", this.cCodigoPro);
            bundle.putBoolean("RELATORIO", this.cRelatorio);
            bundle.putInt("IDVENDEDOR", this.cIdVendedor);
            bundle.putString("NMVENDEDOR", this.cNmVendedor);
            BeeUtils.navegacao(HistoricoNotaForm.class, bundle,true, this, 1);
        }
        else {
            util u=new util();
            u.showalert(this.getActivity(),"Selecione a Nota!");
        }
    }

    /**
     * Appends the next page to the current list without clearing it.
     */
    public void Listar(){
        Listar(false);
    }

    /**
     * Builds the filtered document query and adds one page of cards to mModel. The "where"
     * variable starts as " where " and becomes " and " after the first condition, so any mix of
     * filters chains correctly. For example, seller 5 with month 3 and no client gives "where
     * vendedor=5 and mes=3".
     */
    public void Listar(boolean pReiniciaLista) {

        util u=new util();
        String where=" where ";

        if(pReiniciaLista){
            reinicializaLista();
        }

        String reg="";
        String tipo="";
        float valor=0f;
        String itens="";
        String data="";
        Cursor cursor=null;
        Cursor cursor2=null;
        Cursor cursor3=null;
        String sql = "";

        try{
            StringBuilder sbSql = new StringBuilder();

            sbSql.append("select distinct(registro) as REGISTRO, data as DATA, tipo as TIPO from historico");

            // The same "0"+trim parse turns an empty code into 0, and the filter is then skipped.
            // Numeric values are concatenated unquoted into the SQL.
            if (Integer.parseInt("0" + this.cCliente.trim()) > 0) {

                sbSql.append(" where "+" cliente=" + this.cCliente);

                where = " and ";

            }

            if (cIdVendedor > 0) {

                sbSql.append(where + " vendedor=" + cIdVendedor);

                where = " and ";

            }

            if(Integer.parseInt("0"+cMesParametro.trim())>0){
                sbSql.append(where + " mes="+cMesParametro);

                where = " and ";
            }

            if(Integer.parseInt("0"+cCodigoPro.trim())>0){
                sbSql.append(where + " codigo="+cCodigoPro);

                where = " and ";
            }

            // Cancel mode lists only NFS documents issued in the last 24 hours. data is stored as
            // yyyymmdd and hora as hh:mm:ss, and they are rebuilt into "yyyy-mm-dd hh:mm:ss" for
            // datetime(), and compared with the local time.
            if(cCancelar) {
                sbSql.append(where+" tipo = 'NFS'");

                sbSql.append(" and " + " datetime(substr(data,1,4)||'-'||substr(data,5,2)||'-'||substr(data,7,2)||' '||substr(hora,1,2)||':'||substr(hora,4,2)||':'||substr(hora,7,2))  >= datetime('now', 'localtime', '-24 hours')");

                where = " and ";

            }

            // The period filter applies at once in report mode. Otherwise it applies only after
            // tipoPesquisaData has set cSetouData.
            if (cRelatorio || cSetouData) {

                switch (mTipoPesquisaData) {

                    case TP_DT_HOJE:
                        sbSql.append(where + " date(substr(data, 1, 4)||'-'||substr(data, 5,2)||'-'||substr(data, 7,2)) = date('now','localtime')");
                        break;

                    case TP_DT_ONTEM:
                        sbSql.append(where + " date(substr(data, 1, 4)||'-'||substr(data, 5,2)||'-'||substr(data, 7,2)) = date('now','localtime','-1 day')");
                        break;

                    // 'weekday 0' applied to six days ago gives the Sunday that starts the current
                    // week (today if it is Sunday); plus 6 days gives the Saturday.
                    case TP_DT_ESTASEMANA:
                        // For example, on a Wednesday, six days back is the previous Thursday.
                        // 'weekday 0' then moves forward to the Sunday three days before today,
                        // and the range runs to the coming Saturday.
                        sbSql.append(where + " date(substr(data, 1, 4)||'-'||substr(data, 5,2)||'-'||substr(data, 7,2)) between date('now','localtime','-6 days','weekday 0') and date('now','localtime','-6 days','weekday 0', '+6 days')");
                        break;

                    // Same anchor shifted back one week: from 7 days to 1 day before that Sunday.
                    case TP_DT_SEMANAPASSADA:
                        sbSql.append(where + " date(substr(data, 1, 4)||'-'||substr(data, 5,2)||'-'||substr(data, 7,2)) between date('now','localtime','-6 days','weekday 0', '-7 days') and date('now','localtime','-6 days','weekday 0', '-1 days')");
                        break;

                    case TP_DT_OUTROPERIODO:
                        // Month and day are zero-padded with the "00" pattern, so month 3 becomes
                        // "03" and the literal forms a valid yyyy-mm-dd for date(). between
                        // includes both ends, and matches nothing if the end precedes the start.
                        sbSql.append(where + " date(substr(data, 1, 4)||'-'||substr(data, 5,2)||'-'||substr(data, 7,2)) between date('" + mSelectedIniYear + "-" + BeeUtils.formataNumero(mSelectedIniMonth, "00") + "-" + BeeUtils.formataNumero(mSelectedIniDay, "00") + "') and date('" + mSelectedFimYear + "-" + BeeUtils.formataNumero(mSelectedFimMonth, "00") + "-" + BeeUtils.formataNumero(mSelectedFimDay, "00") + "')");
                        break;

                }
                where = " and ";
            }

            sbSql.append(" order by data, hora");

            // The query is saved before the limit so that the inherited total count covers all
            // matches, not just this page.
            mSQLTotalRegistros = sbSql.toString();
            // Fetches at most 50 rows starting at mOffset. mOffset grows by one per card added
            // below, so the next call continues where this one stopped.
            sbSql.append(" limit 50 offset " + mOffset);

            cursor = this.db_r3AttHis.rawQuery(sbSql.toString(), null);

            cursor.moveToFirst();

            while (cursor.isAfterLast() == false){

                StringBuilder sbItens = new StringBuilder();

                reg=cursor.getString(cursor.getColumnIndex("REGISTRO"));

                tipo=cursor.getString(cursor.getColumnIndex("TIPO"));

                // With a product filter, ITENS is the summed faturado quantity of that product in
                // the document. Otherwise it is the number of item lines. Both are limited to the
                // same tipo, and to the client when one is given.
                if(Integer.parseInt("0"+cCodigoPro.trim())>0) {
                    sbItens.append("select  sum(faturado) as ITENS from historico where registro=" + reg + " and codigo=" + cCodigoPro + (Integer.parseInt("0"+cCliente.trim())>0 ? " and cliente=" + cCliente:"") + " and tipo = " + "'"+tipo+"'");
                }
                else{

                    sbItens.append("select  count(codigo) as ITENS from historico where registro=" + reg + ( Integer.parseInt("0"+cCliente.trim())>0 ? " and cliente=" + cCliente:"" ) + " and tipo = " + "'"+tipo+"'");
                }

                cursor2= this.db_r3AttHis.rawQuery(sbItens.toString(), null);

                if (cursor2.isAfterLast() == false){

                    cursor2.moveToFirst();

                    itens=cursor2.getString(cursor2.getColumnIndex("ITENS"));

                }else{

                    itens="";

                }

                cursor2.close();

                cursor2=null;

                StringBuilder sbTotal = new StringBuilder();

                // With a product filter, TOTAL is the product's valor from the first matching row.
                // Otherwise it is sum(valor*faturado) over the document: lines of 3 at 10.0 and 1
                // at 5.0 give 35.0.
                if(Integer.parseInt("0"+cCodigoPro.trim())>0) {
                    sbTotal.append("select valor as TOTAL from historico where registro=" + reg + " and codigo=" + cCodigoPro +" and tipo = " + "'"+tipo+"'");
                }
                else{
                    sbTotal.append("select  sum(valor*faturado) as TOTAL from historico where registro="+reg + " and tipo = " + "'"+tipo+"'");
                }

                if(Integer.parseInt("0"+cCodigoPro.trim())>0){
                    sbSql.append(where+" codigo="+cCodigoPro);
                    where = " and ";
                }

                cursor2= this.db_r3AttHis.rawQuery(sbTotal.toString(), null);

                if (cursor2.isAfterLast() == false){

                    cursor2.moveToFirst();

                    valor=cursor2.getFloat(cursor2.getColumnIndex("TOTAL"));

                }else{

                    valor=0;

                }

                cursor2.close();

                cursor2=null;

                // Reads every history row of the document. Client, razao, especie and tipo are
                // overwritten on each pass, so the card shows the values of the last row.
                sql = "select * from historico where registro=" + reg +" and tipo = " + "'"+tipo+"'";
                cursor3 =   this.db_r3AttHis.rawQuery("" + sql, null);
                cursor3.moveToFirst();
                String tipoNota="";
                String razao="";
                String especie="";
                int idCliente=0;
                while (cursor3.isAfterLast() == false){
                    idCliente=cursor3.getInt(cursor3.getColumnIndex("CLIENTE"));
                    razao=cursor3.getString(cursor3.getColumnIndex("RAZAO"));
                    especie=cursor3.getString(cursor3.getColumnIndex("ESPECIE"));
                    tipoNota=cursor3.getString(cursor3.getColumnIndex("TIPO"));
                    cursor3.moveToNext();
                }
                cursor3.close();
                cursor3=null;
                data=cursor.getString(cursor.getColumnIndex("DATA"));

                // registro and ITENS are parsed with Integer.valueOf. A value that is not an
                // integer string throws NumberFormatException, which ends this page in the catch
                // below and keeps the cards already added.
                mModel.add(new ModeloItemHistoricoListaNotas("", 0, Integer.valueOf(reg), tipoNota, idCliente, razao, data, Integer.valueOf(itens),valor, especie));

                mOffset++;

                cursor.moveToNext();

            }

            cursor.close();

            cursor=null;

            // Shows the empty-state view only when the model holds no cards after this page.
            setSemDadosVisivel(mModel.isEmpty());

            // Queues the inherited total-count load 50 ms after the page has been added.
            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);

        }catch (Exception ex) {

            // Any failure, from SQL or from number parsing, is shown to the user and also saved
            // through SaveErrMensagem.
            String lcErro = "*** MENSAGEM DE ERRO *** " + ex.getMessage();

            u.showmessage(this.getActivity(), "SQL ERR", lcErro.toString());

            u.SaveErrMensagem(lcErro);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_historicolistanotasform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hands the toolbar title, subtitle, icon and back-button menu type to the base fragment.
        super.onActivityCreated(savedInstanceState,
                "Histórico",
                "Histórico de notas",
                R.drawable.ic_toolbar_historico,
                MainActivity.TIPO_MENU.MENU_BACK);

        // getArguments is used without a null check, so this fragment must be created with an
        // arguments bundle that holds "CONFIG".
        Bundle extras = getArguments();
        this.xconfig = (xConfig) extras.getSerializable("CONFIG");

        cIdVendedor = BeeUtils.getExtrasInt(extras, "IDVENDEDOR");
        cNmVendedor = BeeUtils.getExtrasStr(extras, "NMVENDEDOR");
        cCliente = BeeUtils.getExtrasStr(extras, "CODIGO");
        cNomeCliente = BeeUtils.getExtrasStr(extras, "NOME");
        cMesParametro = BeeUtils.getExtrasStr(extras, "MES");
        cDataInicial = BeeUtils.getExtrasStr(extras, "DATA1");
        cDataFinal = BeeUtils.getExtrasStr(extras, "DATA2");
        cCodigoPro = BeeUtils.getExtrasStr(extras, "PRODUTO");
        cDescPro = BeeUtils.getExtrasStr(extras, "PRODDESC");
        cCancelar = BeeUtils.getExtrasBol(extras, "CANCELAR");
        cRelatorio = BeeUtils.getExtrasBol(extras, "RELATORIO");

        // db_r3 holds DOC_OPERACAO for cancel marks, and db_r3AttHis holds the historico table
        // that Listar reads.
        db_r3 = BeeDB.getDB3();
        db_r3Att = BeeDB.getDB3_user();
        db_r3AttHis= BeeDB.getDB3_hist();

        lblCodigoClienteOuProduto = (TextView) findViewById(R.id.lblCodigoProdutoOuCliente);
        lblNomeClienteOuProduto = (TextView) findViewById(R.id.lblNomeProdutoOuCliente);
        lblMes=(TextView) findViewById(R.id.lblMesValor);
        pnlMes=(LinearLayout) findViewById(R.id.LayoutMes);
        pnlCliente=(LinearLayout) findViewById(R.id.LayoutTitle);
        // Cancel and report modes hide the month and client header panels.
        pnlMes.setVisibility((cCancelar || cRelatorio)? View.GONE:View.VISIBLE);
        pnlCliente.setVisibility((cCancelar || cRelatorio)? View.GONE:View.VISIBLE);
        lblCodigoClienteOuProduto.setText("");
        lblNomeClienteOuProduto.setText("");
        lblMes.setText("");

        util u=new util();

        if (Integer.parseInt("0" + this.cCliente.trim()) > 0) {
            lblCodigoClienteOuProduto.setText(cCliente);
            lblNomeClienteOuProduto.setText(cNomeCliente);
        }

        // With a month filter the month name is shown. If a product filter is also set, the header
        // shows the product code and description, replacing the client set just above.
        if(Integer.parseInt("0"+cMesParametro.trim())>0 ) {
            if (Integer.parseInt("0" + cCodigoPro.trim()) > 0) {
                lblMes.setText(u.NumberToMes(cMesParametro));
                lblCodigoClienteOuProduto.setText(cCodigoPro);
                lblNomeClienteOuProduto.setText(cDescPro);
            } else {
                lblMes.setText(u.NumberToMes(cMesParametro));
            }
        }

        // Clique do cartão
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card tap first loads the card's fields, then opens the document.
                preparaRegistro(v);
                Nota();

            }
        };

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvClientes);
        mTotalCarregado = (TextView) findViewById(R.id.totalCarregado);
        mTotalRegistro = (TextView) findViewById(R.id.totalRegistro);

        // Runs after the recycler view and the total labels are found, since the list setup works
        // with these inherited views.
        configListScroll();

        setExibirProgressbar(true);
        setExibirTotalRegistros(true);

        // In cancel mode the swipe button toggles the cancel mark; otherwise it opens the
        // document's items.
        if(cCancelar){

            mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                    underlayButtons.add(new UnderlayButton(getActivity(),
                            "Cancelar",
                            R.drawable.ic_icone_msg_excluir,
                            getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                            new UnderlayButtonClickListener() {
                                @Override
                                public void onClick(int pos) {

                                    // Gets the row view at the swiped position; preparaRegistro
                                    // reads the holder stored in its tag.
                                    View v = mLinearLayoutManager.findViewByPosition(pos);

                                    preparaRegistro(v);

                                    // An existing DOC_OPERACAO row means the document is already
                                    // marked, so the dialog offers to remove the mark. Otherwise
                                    // it offers to add one.
                                    if(getTemOperacao()){
                                        /** Apaga dados */
                                        BeeMsg.showAlertYesNo(getActivity(), "Excluir cancelamento do documento?",
                                                "Não", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Não faz nada
                                                    }
                                                }, "Sim", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        try {

                                                            String where = "ID_DOC =" + cRegistroClick;

                                                            // Deletes every DOC_OPERACAO row of the document,
                                                            // whatever its FL_OPERACAO value.
                                                            db_r3.delete("DOC_OPERACAO", where, null);

                                                            BeeMsg.showMessage(getActivity(), "Cancelamento removido", "O documento não esta mais marcado como cancelado!");

                                                        } catch (Exception erro) {
                                                            BeeMsg.showAlert(getActivity(), "Ocorreu um erro ao salvar.");
                                                        }
                                                    }

                                                });
                                    }
                                    else
                                    {
                                        /** Insere dados */
                                        BeeMsg.showAlertYesNo(getActivity(), "Cancelar documento?",
                                                "Não", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Não faz nada
                                                    }
                                                }, "Sim", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        Cursor tcursor = null;
                                                        int tTotal=0;

                                                        try {

                                                            // Checks again at confirmation time. An existing row
                                                            // gets FL_OPERACAO updated to "C"; otherwise a new
                                                            // row is inserted with ID_DOC and FL_OPERACAO "C".
                                                            String tComando = "select ID_DOC from DOC_OPERACAO" + " WHERE "
                                                                    + " ID_DOC =" + cRegistroClick;

                                                            tcursor = db_r3.rawQuery(tComando, null);

                                                            tcursor.moveToFirst();

                                                            /** ContentValues para fazer inserção ou update */
                                                            ContentValues values = new ContentValues();
                                                            values.put("FL_OPERACAO", "C");

                                                            tTotal = tcursor.getCount();

                                                            if (tTotal > 0) {

                                                                String where = "ID_DOC =" + cRegistroClick;

                                                                db_r3.update("DOC_OPERACAO", values, where, null);

                                                            } else {

                                                                values.put("ID_DOC", cRegistroClick);

                                                                db_r3.insert("DOC_OPERACAO", null, values);

                                                            }

                                                            // Tells the user that the mark takes real effect
                                                            // only after the mobile sync.
                                                            BeeMsg.showMessage(getActivity(), "Documento marcado como cancelado", "O documento só vai ficar de fato cancelado após sincronização do mobile.");

                                                        } catch (Exception erro) {
                                                            BeeMsg.showAlert(getActivity(), "Ocorreu um erro ao salvar.");
                                                        } finally {
                                                            if (tcursor != null) {
                                                                tcursor.close();
                                                            }
                                                        }

                                                    }

                                                });
                                    }


                                }
                            }

                    ));
                }
            };

        }else{

            // Outside cancel mode the "Itens" button behaves like a card tap.
            mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                    underlayButtons.add(new UnderlayButton(getActivity(),
                            "Itens",
                            R.drawable.ic_icone_setadireita,
                            getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                            new UnderlayButtonClickListener() {
                                @Override
                                public void onClick(int pos) {

                                    View v = mLinearLayoutManager.findViewByPosition(pos);

                                    preparaRegistro(v);

                                    Nota();

                                }
                            }

                    ));
                }
            };

        }

        // Starts the first load through the inherited handler after 50 ms, once the click listener
        // and swipe controller are in place.
        mHandlerLoad.sendMessageDelayed(new Message(), 50);

    }

    /**
     * Copies document number, tipo, client id and client name from the holder tagged on the view.
     * If the holder has no model, the previous click values stay unchanged.
     */
    public void preparaRegistro(View v){

        HolderHistoricoListaNotas holder = (HolderHistoricoListaNotas) v.getTag();

        if (holder.model != null) {

            cRegistroClick = String.valueOf(holder.model.getDoc());
            cTipoClick = String.valueOf(holder.model.getTipo());
            cClienteClick = String.valueOf(holder.model.getIdCliente());
            cNomeClienteClick = holder.model.getNomeCliente();
        }

    }

    @Override
    public void getTotalRegistros(){
        super.getTotalRegistros(this.db_r3AttHis);
    }

    @Override
    public void inserirDadosIniciais() {

        Listar();

        notifyDataSetChanged();

    }

    @Override
    public void inserirNovosDados() {

        Listar();

        notifyDataSetChanged();

    }

    @Override
    public void onStart()
    {
        super.onStart();

        BeeUtils.getObj().setCnt(this.getActivity());

    }

    /**
     * Periods for the date filter in Listar; TP_DT_OUTROPERIODO uses the dates picked by the user.
     */
    public enum TIPO_PESQUISA_DATA {
        TP_DT_HOJE,
        TP_DT_ONTEM,
        TP_DT_ESTASEMANA,
        TP_DT_SEMANAPASSADA,
        TP_DT_OUTROPERIODO,
    }

    /**
     * Stores the chosen period. A custom period opens the start-date picker, which chains to the
     * end-date picker. Any other period sets cSetouData and reloads from a cleared list. Returns
     * true on every path.
     */
    public boolean tipoPesquisaData(TIPO_PESQUISA_DATA pTipoPesquisaData) {

        mTipoPesquisaData = pTipoPesquisaData;

        if (TIPO_PESQUISA_DATA.TP_DT_OUTROPERIODO.equals(mTipoPesquisaData)) {
            Calendar c = Calendar.getInstance();
            DatePickerDialog dateDialog = BeeUtils.showDialogData(getActivity(), c.getTime(), dateIniPickerListener);
            dateDialog.show();
        } else {
            cSetouData = true;
            Listar(true);
        }

        return true;
    }

    /**
     * DatePicker months are 0-based, so January is stored as 1. After the start date, the end-date
     * picker opens, starting at the current date.
     */
    private DatePickerDialog.OnDateSetListener dateIniPickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            mSelectedIniYear = year;
            mSelectedIniMonth = month + 1;
            mSelectedIniDay = day;

            Calendar c = Calendar.getInstance();
            DatePickerDialog dateDialog = BeeUtils.showDialogData(getActivity(), c.getTime(), dateFimPickerListener);
            dateDialog.show();
        }
    };

    /**
     * Only after the end date is picked is cSetouData set and the list rebuilt from scratch with
     * the custom period.
     */
    private DatePickerDialog.OnDateSetListener dateFimPickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            mSelectedFimYear = year;
            mSelectedFimMonth = month + 1;
            mSelectedFimDay = day;

            cSetouData = true;
            Listar(true);
        }
    };
}
