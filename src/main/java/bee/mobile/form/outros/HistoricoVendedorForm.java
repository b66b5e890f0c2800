/*
 * Shows sales history grouped by vendor as a paged, swipeable list, naming each vendor from the
 * CLIENTES table of the user database. onActivityCreated sets a default status filter, binds the
 * views and swipe buttons and posts the first load. ListHistoricoVendedor then appends up to 50
 * vendor rows per call, advancing mOffset. Choosing a row runs preparaRegistro to copy its vendor
 * id and name, and only then is one of three forms opened for that vendor: the month history in
 * HistoricoVendasForm, the notes list or the products list.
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

public class HistoricoVendedorForm extends BeeFragmentHistoricoCliente {

    /**
     * db_r3Att is used only to look up vendor names; every HISTORICO query goes to db_r3AttHis.
     */
    SQLiteDatabase db_r3Att, db_r3AttHis;
    xConfig xconfig;

    // Dados do Vendedor
    int cIdVendedor;
    /**
     * Vendor of the chosen row. It is not read from the arguments, so the id stays 0 until
     * preparaRegistro copies one from a row, and the three navigation methods open nothing before
     * that.
     */
    String cNmVendedor;

    /**
     * Status filter on HISTORICO; empty means none. The queries carry no vendor condition, since
     * the list has one row per vendor.
     */
    private String mFiltro = "";

    // Campos de totais
    protected TextView mTotalRetorno;
    protected TextView mTotalSaida;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment; setup happens
     * in onActivityCreated.
     */
    public HistoricoVendedorForm() {
    }

    /**
     * Opens the month-by-month history for the selected vendor with an empty MES.
     * HistoricoVendasForm then restricts HISTORICO to the vendor id it receives, because that id
     * is above 0.
     */
    public void ListaPeriodoVendedor() {

        if (cIdVendedor > 0) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("CONFIG", this.xconfig);
            arguments.putString("MES", "");
            arguments.putString("DATA1", "0");
            arguments.putString("DATA2", "0");
            arguments.putString("PRODUTO", "0");
            arguments.putString("PRODDESC", "");
            arguments.putInt("IDVENDEDOR", this.cIdVendedor);
            arguments.putString("NMVENDEDOR", this.cNmVendedor);
            BeeUtils.navegacao(HistoricoVendasForm.class, arguments, true, this, 1);
        } else {
            new util().showmessage(getActivity(), "Atenção", "Selecione o vendedor!");
        }
    }

    /**
     * Same guard and arguments as ListaPeriodoVendedor, but opens the notes list.
     */
    public void ListaNotasVendedor() {

        if (cIdVendedor > 0) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("CONFIG", this.xconfig);
            arguments.putString("MES", "");
            arguments.putString("DATA1", "0");
            arguments.putString("DATA2", "0");
            arguments.putString("PRODUTO", "0");
            arguments.putString("PRODDESC", "");
            arguments.putInt("IDVENDEDOR", this.cIdVendedor);
            arguments.putString("NMVENDEDOR", this.cNmVendedor);
            BeeUtils.navegacao(HistoricoListaNotasForm.class, arguments, true, this, 1);
        } else {
            new util().showmessage(getActivity(), "Atenção", "Selecione o vendedor!");
        }
    }

    /**
     * Opens the products form for the vendor; unlike the other two methods it sends no PRODUTO or
     * PRODDESC keys.
     */
    public void ListaProdutosVendedor() {

        if (cIdVendedor > 0) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("CONFIG", this.xconfig);
            arguments.putString("MES", "");
            arguments.putString("DATA1", "0");
            arguments.putString("DATA2", "0");
            arguments.putInt("IDVENDEDOR", this.cIdVendedor);
            arguments.putString("NMVENDEDOR", this.cNmVendedor);
            BeeUtils.navegacao(HistoricoProdutosForm.class, arguments, true, this, 1);
        } else {
            new util().showmessage(getActivity(), "Atenção", "Selecione o vendedor!");
        }
    }

    //---------------------------------------------------------------------------------------------------//
    public boolean tipoPesquisa(String tipo) {

        // Stores the new status filter and reloads with a reset through reinicializaLista; the
        // method always returns true.
        mFiltro = tipo;
        ListHistoricoVendedor(true);
        return true;
    }

    //---------------------------------------------------------------------------------------------------//
    public void ListHistoricoVendedor() {
        // Plain load used by the base class's loaders, appending the next page without a reset.
        ListHistoricoVendedor(false);
    }

    /**
     * Runs the vendor summary query for the next 50 groups from mOffset. For each vendor it looks
     * up the name and splits SUM(VALOR * FATURADO) by TIPOREGISTRO, then adds one model row and
     * advances mOffset. Any exception is shown and saved through util instead of propagating.
     */
    public void ListHistoricoVendedor(boolean filtrar) {

        util ujutil = new util();
        String SQL;

        // Reinicia a lista
        if (filtrar) {
            reinicializaLista();
        }

        // Condições da Query
        String clausula = "";

        if (!mFiltro.isEmpty()) {
            // Quotes are doubled so the filter value cannot close the SQL literal early.
            clausula = " STATUS = '" + mFiltro.replace("'", "''") + "'";
        }

        try {

            StringBuilder sql;

            Cursor c;
            Cursor cTipoRegistro;

            // SQL de controle da quantidade de registros
            sql = new StringBuilder();

            // One row per vendor code: REGISTROS counts distinct REGISTRO values and ITENS counts
            // every line.
            sql.append("SELECT VENDEDOR, " +
                    "COUNT(DISTINCT(REGISTRO)) AS REGISTROS, " +
                    "COUNT(REGISTRO) AS ITENS ");
            sql.append(" FROM HISTORICO ");
            if (!clausula.isEmpty()) sql.append(" WHERE " + clausula );
            sql.append(" GROUP BY VENDEDOR ");
            // A stable ORDER BY keeps offset pages consistent across calls. The unpaged text goes
            // into mSQLTotalRegistros, and only the page query gets limit 50 offset mOffset.
            sql.append(" ORDER BY VENDEDOR ");

            // SQL Total de registros
            mSQLTotalRegistros = sql.toString();

            // SQL Parcial com limitador
            String scrollQuery = mSQLTotalRegistros + " limit 50 offset " + mOffset;

            int col;

            // Valores de retorno e saída
            float vlRetorno = 0;
            // These sums restart at zero on each call, so the totals labels cover the vendors read
            // in this call.
            float vlSaida = 0;


            // Carrega os dados dos vendedores
            c = db_r3AttHis.rawQuery(scrollQuery, null);
            // An empty result leaves isAfterLast true after moveToFirst, so no rows are added.
            c.moveToFirst();

            // Carrega os dados para as variáveis
            while (!c.isAfterLast()) {

                int icodVendedor;
                String snmVendedor;

                // Vendedor
                col = c.getColumnIndex("VENDEDOR");
                icodVendedor = c.getInt(col);

                // Name lookup per vendor: razao when it is not null, otherwise nome, from CLIENTES
                // in the user database; a client with null razao and nome set yields nome.
                SQL = "select coalesce(razao, nome) as nm_vendedor from CLIENTES where codigo = "+icodVendedor;
                snmVendedor = BeeUtils.getCursorStr(db_r3Att,SQL);

                // Carrega os valores por tipo de registro
                StringBuilder sqlTipoRegistro = new StringBuilder();
                // Sums VALOR times FATURADO per TIPOREGISTRO for this vendor only, under the same
                // status clause as the outer query.
                sqlTipoRegistro.append("SELECT TIPOREGISTRO, " +
                        "SUM(VALOR * FATURADO) AS VALOR ");
                sqlTipoRegistro.append(" FROM HISTORICO ");
                sqlTipoRegistro.append(" WHERE VENDEDOR='");
                sqlTipoRegistro.append(icodVendedor);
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

                    // "S" fills the outgoing value and "E" the return value; other types are
                    // ignored. GROUP BY yields at most one row per type.
                    if (snmTipoRegistro.equals("S")) {
                        vlSaidaMes = vlTipoRegistro;
                    } else if (snmTipoRegistro.equals("E")) {
                        vlRetornoMes = vlTipoRegistro;
                    }

                    cTipoRegistro.moveToNext();
                }
                // Closed inside the loop because a new cursor is opened for each vendor.
                cTipoRegistro.close();

                // Acumula os totais do vendedor
                vlRetorno += vlRetornoMes;
                vlSaida += vlSaidaMes;

                // Vendor rows leave the month empty and carry the vendor code and name, which
                // preparaRegistro reads back through getIdVendedor and getNmVendedor.
                mModel.add(new ModeloItemHistoricoCliente(
                        "", 0, "",
                        c.getInt(c.getColumnIndex("REGISTROS")),
                        c.getInt(c.getColumnIndex("ITENS")),
                        vlRetornoMes,
                        vlSaidaMes,
                        icodVendedor,
                        snmVendedor
                ));
                // mOffset counts the rows loaded so far and serves as the offset of the next page.
                mOffset++;

                c.moveToNext();
            }
            // Fecha o cursor
            c.close();

            // Atualiza os dados dos Totais
            mTotalRetorno.setText("Total retorno: " + BeeUtils.formataNumero(vlRetorno));
            mTotalSaida.setText("Total saída: " + BeeUtils.formataNumero(vlSaida));

            // Shows the empty-state view only when the model holds no rows from any page.
            setSemDadosVisivel(mModel.isEmpty());

            // Dispara atualizadores
            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50L);

        } catch (Exception e) {
            // Failures from the queries or the views end here, and the rows added before the
            // failure stay in the list.
            String ErrMensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            ujutil.showmessage(getActivity(), "SQL ERR", ErrMensagem.toString());
            ujutil.SaveErrMensagem(ErrMensagem);
        }
    }


    //---------------------------------------------------------------------------------------------------//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the month form's layout, so the same ids, including totalRetorno and totalSaida,
        // are bound below.
        return inflater.inflate(R.layout.activity_historicovendasform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Same base setup as the month form, with "Por vendedor" as the second text.
        super.onActivityCreated(savedInstanceState, "Histórico de vendas", "Por vendedor", R.drawable.ic_toolbar_historico, MainActivity.TIPO_MENU.MENU_BACK );

        View.OnClickListener ocl;
        Bundle args = getArguments();

        // Configurações gerais e acesso ao BD
        xconfig = (xConfig) args.getSerializable("CONFIG");
        // Both database handles are taken before the first load is posted.
        db_r3Att = BeeDB.getDB3_user();
        db_r3AttHis = BeeDB.getDB3_hist();

        // Tipos Pré-definidos
        if (BeeTnc.isSalgadosCongelados()) {
            // In this configuration the list starts filtered to status "F".
            mFiltro = "F";
        }

        // Define o Listener de Clicks
        ocl =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap selects the row's vendor and then opens that vendor's month history.
                preparaRegistro(v);
                ListaPeriodoVendedor();
            }
        };
        mClickListener = ocl;

        // Campos da Form
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        // Views are bound before the delayed first load, because the listing writes to
        // mTotalRetorno and mTotalSaida.
        mRecyclerView = (RecyclerView) findViewById(R.id.lvClientes);
        mTotalCarregado = (TextView) findViewById(R.id.totalCarregado);
        mTotalRegistro = (TextView) findViewById(R.id.totalRegistro);
        mTotalRetorno = (TextView) findViewById(R.id.totalRetorno);
        mTotalSaida = (TextView) findViewById(R.id.totalSaida);

        // Configura o ListScroll
        configListScroll();

        // Estatos iniciais da Form
        setExibirProgressbar(true);
        setExibirTotalRegistros(true);

        // Cria Swipeable
        mSwipeController = new SwipeController(getActivity(),mRecyclerView,0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // Three swipe buttons, each selecting the row's vendor before navigating: Período
                // to the month history, Notas to the notes list, Itens to the products list.
                underlayButtons.add(new UnderlayButton(
                        getActivity(),
                        "Período",
                        R.drawable.ic_icone_cliente_editar,
                        getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel3),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {

                                // The swiped position is mapped back to its view so
                                // preparaRegistro can read the holder stored in its tag.
                                View v = mLinearLayoutManager.findViewByPosition(pos);
                                preparaRegistro(v);
                                ListaPeriodoVendedor();

                            }
                        }
                ));
                underlayButtons.add(new UnderlayButton(
                        getActivity(),
                        "Notas",
                        R.drawable.ic_icone_cliente_editar,
                        getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {

                                View v = mLinearLayoutManager.findViewByPosition(pos);
                                preparaRegistro(v);
                                ListaNotasVendedor();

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
                                ListaProdutosVendedor();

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

        // Reads the vendor id and name from the holder in the row view's tag; with no model the
        // previous selection, or the initial 0, remains.
        HolderHistoricoCliente holder;

        // Recupera dados da View
        holder = (HolderHistoricoCliente) v.getTag();

        // Recupera registro
        if (holder.model != null) {
            cIdVendedor = holder.model.getIdVendedor();
            cNmVendedor = holder.model.getNmVendedor();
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
        ListHistoricoVendedor();

        // Initial and follow-up loads share this listing; the advancing mOffset makes each call
        // fetch the following page before the adapter is notified.
        notifyDataSetChanged();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Carregamento de dados
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void inserirNovosDados() {

        // Lista os próximos dados do histórico
        ListHistoricoVendedor();

        // Continues the listing from the current mOffset.
        notifyDataSetChanged();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onStart() {
        super.onStart();

        // Each start passes the current activity to BeeUtils.getObj() through setCnt.
        BeeUtils.getObj().setCnt(getActivity());
    }


}
