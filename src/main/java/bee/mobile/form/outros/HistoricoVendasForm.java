/*
 * Shows sales history grouped by month as a paged, swipeable list read from the history database.
 * onActivityCreated reads the arguments (config, vendor id and name), sets a default status
 * filter, binds the views and swipe buttons, then posts the first load. The base class's loaders
 * call ListHistoricoVenda, which appends up to 50 month rows per call and advances mOffset. A tap
 * or swipe first runs preparaRegistro to copy the row's month into cMes, and only then
 * ListaNotasPeriodo or ListaProdutosCliente opens the notes or products form for that month, so
 * that call order matters.
 */
package bee.mobile.form.outros;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderHistoricoCliente;
import bee.mobile.utils.listscroll.list.BeeFragmentHistoricoCliente;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoCliente;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.List;

public class HistoricoVendasForm extends BeeFragmentHistoricoCliente {

    /**
     * Handles to the user and history databases, both taken from BeeDB in onActivityCreated; every
     * listing query in this form runs against db_r3AttHis.
     */
    SQLiteDatabase db_r3Att, db_r3AttHis;
    xConfig xconfig;

    // Dados do Vendedor
    int cIdVendedor;
    /**
     * Vendor id and name come from the IDVENDEDOR and NMVENDEDOR arguments and are forwarded
     * unchanged to the forms opened from this list; an id of 0 or less adds no vendor condition to
     * the queries.
     */
    String cNmVendedor;

    /**
     * Status filter on HISTORICO; an empty value adds no status condition. It is set by
     * tipoPesquisa or defaulted to "F" in onActivityCreated.
     */
    private String mFiltro = "";

    // Dados do Mês
    String cMes;

    // Campos de totais
    protected TextView mTotalRetorno;
    protected TextView mTotalSaida;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment; all setup
     * happens in onActivityCreated.
     */
    public HistoricoVendasForm() {
    }

    /**
     * Opens the notes list for the month in cMes, which preparaRegistro must have filled from the
     * chosen row beforehand.
     */
    public void ListaNotasPeriodo() {

        // Prepending "0" lets an empty month parse as 0: "" becomes "0" and shows the prompt,
        // while "03" becomes "003", which is 3, and navigates.
        if (Integer.parseInt("0" + cMes.trim()) > 0) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("CONFIG", this.xconfig);
            arguments.putString("MES", this.cMes);
            // Date and product arguments are fixed to "0" and the product text to empty, so only
            // the month and vendor carry real values to the target form.
            arguments.putString("DATA1", "0");
            arguments.putString("DATA2", "0");
            arguments.putString("PRODUTO", "0");
            arguments.putString("PRODDESC", "");
            arguments.putInt("IDVENDEDOR", cIdVendedor);
            arguments.putString("NMVENDEDOR", cNmVendedor);
            BeeUtils.navegacao(HistoricoListaNotasForm.class, arguments, true, this, 1);
        } else {
            new util().showmessage(getActivity(), "Atenção", "Selecione o mês!");
        }
    }

    /**
     * Same month check as ListaNotasPeriodo, but opens the products form and sends no PRODUTO or
     * PRODDESC keys.
     */
    public void ListaProdutosCliente() {

        if (Integer.parseInt("0" + cMes.trim()) > 0) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("CONFIG", this.xconfig);
            arguments.putString("MES", this.cMes);
            arguments.putString("DATA1", "0");
            arguments.putString("DATA2", "0");
            arguments.putInt("IDVENDEDOR", cIdVendedor);
            arguments.putString("NMVENDEDOR", cNmVendedor);
            BeeUtils.navegacao(HistoricoProdutosForm.class, arguments, true, this, 1);
        } else {
            new util().showmessage(getActivity(), "Atenção", "Selecione o mês!");
        }
    }

    //---------------------------------------------------------------------------------------------------//
    public boolean tipoPesquisa(String filtro) {

        // Stores the new status filter and reloads with filtrar true, which calls
        // reinicializaLista before querying; the method always returns true.
        mFiltro = filtro;
        ListHistoricoVenda(true);

        return true;
    }

    //---------------------------------------------------------------------------------------------------//
    public void ListHistoricoVenda() {
        // Plain load used by the base class's loaders: it appends the next page without resetting
        // the list.
        ListHistoricoVenda(false);
    }

    /**
     * Builds the month summary query and runs it for the next 50 groups starting at mOffset. For
     * each month it runs a second query that splits SUM(VALOR * FATURADO) by TIPOREGISTRO. Each
     * month becomes one model row and advances mOffset by one, so the next call continues after
     * it. Any exception is shown as a message and saved with SaveErrMensagem instead of
     * propagating.
     */
    public void ListHistoricoVenda(boolean filtrar) {

        util ujutil = new util();

        // Reinicia a lista
        if (filtrar) {
            reinicializaLista();
        }

        // Condições da Query
        String clausula = "";
        String and = "";

        if (!mFiltro.isEmpty()) {
            // Single quotes in the filter are doubled so the value stays inside the SQL literal,
            // e.g. O'K becomes 'O''K'.
            clausula = " STATUS = '" + mFiltro.replace("'", "''") + "'";
            and = " and ";
        }
        // The vendor condition gets " and " only when a status condition exists: with filter "F"
        // and vendor 7 the clause reads " STATUS = 'F' and  vendedor = 7", and with no filter it
        // is just " vendedor = 7".
        if (cIdVendedor > 0) {
            clausula += and + " vendedor = " + cIdVendedor;
        }

        try {

            StringBuilder sql;

            Cursor c;
            Cursor cTipoRegistro;

            // SQL de controle da quantidade de registros
            sql = new StringBuilder();

            // One row per month: REGISTROS counts distinct REGISTRO values and ITENS counts all
            // lines, e.g. two registros with three lines each give 2 and 6.
            sql.append("SELECT MES, " +
                    "COUNT(DISTINCT(REGISTRO)) AS REGISTROS, " +
                    "COUNT(REGISTRO) AS ITENS ");
            sql.append(" FROM HISTORICO ");
            if (!clausula.isEmpty()) sql.append(" where " + clausula );
            sql.append(" GROUP BY MES ");
            // Ordering by MES keeps pages in the same order between calls, which offset paging
            // relies on. The unpaged text is also stored in the inherited mSQLTotalRegistros for
            // getTotalRegistros, and only the page query gets limit 50 offset mOffset.
            sql.append(" ORDER BY MES ");

            // SQL Total de registros
            mSQLTotalRegistros = sql.toString();

            // SQL Parcial com limitador
            String scrollQuery = mSQLTotalRegistros + " limit 50 offset " + mOffset;

            int col;

            // Valores de retorno e saída
            float vlRetorno = 0;
            // These sums restart at zero on every call, so the totals labels reflect the months
            // read in this call.
            float vlSaida = 0;

            // Carrega os dados do mês
            c = db_r3AttHis.rawQuery(scrollQuery, null);
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and no rows are added.
            c.moveToFirst();

            // Carrega os dados para as variáveis
            while (!c.isAfterLast()) {

                String snmMes;

                // Mês
                col = c.getColumnIndex("MES");
                snmMes = c.getString(col);

                // Carrega os valores por tipo de registro
                StringBuilder sqlTipoRegistro = new StringBuilder();
                // VALOR times FATURADO is summed per TIPOREGISTRO, limited to this month and to
                // the same clausula as the outer query so both queries count the same rows.
                sqlTipoRegistro.append("SELECT TIPOREGISTRO, " +
                        "SUM(VALOR * FATURADO) AS VALOR ");
                sqlTipoRegistro.append(" FROM HISTORICO ");
                sqlTipoRegistro.append(" WHERE MES='");
                sqlTipoRegistro.append(snmMes);
                sqlTipoRegistro.append("'");
                if (!clausula.isEmpty()) sqlTipoRegistro.append(" AND " + clausula );
                sqlTipoRegistro.append(" GROUP BY TIPOREGISTRO");

                cTipoRegistro = db_r3AttHis.rawQuery(sqlTipoRegistro.toString(), null);
                cTipoRegistro.moveToFirst();

                float vlRetornoMes = 0;
                float vlSaidaMes = 0;

                while (!cTipoRegistro.isAfterLast()) {
                    String snmTipoRegistro;
                    float vlTipoRegistro;

                    // Tipo de registro
                    col = cTipoRegistro.getColumnIndex("TIPOREGISTRO");
                    snmTipoRegistro = cTipoRegistro.getString(col);

                    // Valor
                    col = cTipoRegistro.getColumnIndex("VALOR");
                    vlTipoRegistro = cTipoRegistro.getFloat(col);

                    // Type "S" fills the outgoing value and "E" the return value; any other type
                    // is read but ignored. GROUP BY yields at most one row per type, so each
                    // variable is set at most once per month.
                    if (snmTipoRegistro.equals("S")) {
                        vlSaidaMes = vlTipoRegistro;
                    } else if (snmTipoRegistro.equals("E")) {
                        vlRetornoMes = vlTipoRegistro;
                    }

                    cTipoRegistro.moveToNext();
                }

                // Closed inside the loop because a new cursor is opened for every month.
                cTipoRegistro.close();

                // Acumula os totais do mês
                vlRetorno += vlRetornoMes;
                vlSaida += vlSaidaMes;

                // Only the month, the two counts and the two sums vary per row; the other
                // constructor arguments are fixed empty strings or 0. preparaRegistro later reads
                // the month back from this model.
                mModel.add(new ModeloItemHistoricoCliente(
                        "", 0, snmMes,
                        c.getInt(c.getColumnIndex("REGISTROS")),
                        c.getInt(c.getColumnIndex("ITENS")),
                        vlRetornoMes,
                        vlSaidaMes,
                        0, ""
                ));
                // mOffset counts the rows already loaded, so it equals the offset for the next
                // page; after 50 months the next call asks for offset 50.
                mOffset++;

                c.moveToNext();
            }
            // Fecha o cursor
            c.close();

            // Atualiza os dados dos Totais
            mTotalRetorno.setText("Total retorno: " + BeeUtils.formataNumero(vlRetorno));
            mTotalSaida.setText("Total saída: " + BeeUtils.formataNumero(vlSaida));

            // Shows the empty-state view only when no rows are in the model at all, counting
            // earlier pages too.
            setSemDadosVisivel(mModel.isEmpty());

            // Dispara atualizadores
            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50L);

        } catch (Exception e) {
            // Failures in either query or in the views end here, and the list keeps any rows added
            // before the failure.
            String ErrMensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            ujutil.showmessage(getActivity(), "SQL ERR", ErrMensagem.toString());
            ujutil.SaveErrMensagem(ErrMensagem);
        }
    }


    //---------------------------------------------------------------------------------------------------//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout whose ids are looked up in onActivityCreated.
        return inflater.inflate(R.layout.activity_historicovendasform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Base setup receives the title, an empty second text, the toolbar icon and the back menu
        // before the arguments and views are read below.
        super.onActivityCreated(savedInstanceState, "Histórico de vendas", "", R.drawable.ic_toolbar_historico, MainActivity.TIPO_MENU.MENU_BACK );

        View.OnClickListener ocl;
        Bundle args = getArguments();

        // Configurações gerais e acesso ao BD
        xconfig = (xConfig) args.getSerializable("CONFIG");
        // Database handles are taken here, before the first load is posted.
        db_r3Att = BeeDB.getDB3_user();
        db_r3AttHis = BeeDB.getDB3_hist();

        // Tipos Pré-definidos
        if (BeeTnc.isSalgadosCongelados()) {
            // In this configuration the list starts filtered to status "F" instead of showing
            // every status.
            mFiltro = "F";
        }

        // Parâmetros da Execução
        cIdVendedor = BeeUtils.getExtrasInt(args, "IDVENDEDOR");
        cNmVendedor = BeeUtils.getExtrasStr(args, "NMVENDEDOR");

        // Define o Listener de Clicks
        ocl =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap selects the row's month and then opens its notes.
                preparaRegistro(v);
                ListaNotasPeriodo();
            }
        };
        mClickListener = ocl;

        // Campos da Form
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        // Views are bound before the delayed first load, because ListHistoricoVenda writes to
        // mTotalRetorno and mTotalSaida.
        mRecyclerView = (RecyclerView) findViewById(R.id.lvClientes);
        mTotalCarregado = (TextView) findViewById(R.id.totalCarregado);
        mTotalRegistro = (TextView) findViewById(R.id.totalRegistro);
        mTotalRetorno = (TextView) findViewById(R.id.totalRetorno);
        mTotalSaida = (TextView) findViewById(R.id.totalSaida);

        configListScroll();

        // Estatos iniciais da Form
        setExibirProgressbar(true);
        setExibirTotalRegistros(true);

        // Cria Swipeable
        mSwipeController = new SwipeController(getActivity(),mRecyclerView,0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // Each swipe shows two buttons: Notas follows the same path as a tap, and Itens
                // opens the products form for the row's month.
                underlayButtons.add(new UnderlayButton(
                        getActivity(),
                        "Notas",
                        R.drawable.ic_icone_cliente_editar,
                        getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {

                                // The swiped position is turned back into its view so
                                // preparaRegistro can read the holder from the view's tag.
                                View v = mLinearLayoutManager.findViewByPosition(pos);
                                preparaRegistro(v);
                                ListaNotasPeriodo();

                            }
                        }
                ));
                underlayButtons.add(new UnderlayButton(
                        getActivity(),
                        "Itens",
                        R.drawable.ic_icone_cliente_editar,
                        getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {

                                View v = mLinearLayoutManager.findViewByPosition(pos);
                                preparaRegistro(v);
                                ListaProdutosCliente();

                            }
                        }
                ));
            }
        };

        // The first load is posted to mHandlerLoad 50 ms later rather than run here.
        mHandlerLoad.sendMessageDelayed(new Message(), 50L);

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void preparaRegistro(View v) {

        // Copies the month of the chosen row into cMes from the holder stored in the view's tag; a
        // holder without a model leaves the previous month in place.
        HolderHistoricoCliente holder;

        // Recupera dados da View
        holder = (HolderHistoricoCliente) v.getTag();

        // Recupera registro
        if (holder.model != null) {
            cMes = holder.model.getMes();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void getTotalRegistros(){
        // Passes the history database, the one the stored mSQLTotalRegistros query reads from.
        super.getTotalRegistros(db_r3AttHis);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Carregamento de dados
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void inserirDadosIniciais() {

        // Lista os dados iniciais do histórico
        ListHistoricoVenda();

        // Initial and follow-up loads call the same listing; the advancing mOffset is what makes
        // each call fetch the following page before the adapter is notified.
        notifyDataSetChanged();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Carregamento de dados
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void inserirNovosDados() {

        // Lista os próximos dados do histórico
        ListHistoricoVenda();

        // Same listing as the initial load, continuing from the current mOffset.
        notifyDataSetChanged();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onStart() {
        super.onStart();

        // Each time the fragment starts, the current activity is passed to BeeUtils.getObj()
        // through setCnt.
        BeeUtils.getObj().setCnt(getActivity());
    }


}
