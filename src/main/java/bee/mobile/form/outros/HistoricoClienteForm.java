/*
 * Shows a client's history as a paged list with one row per month, read from the history database.
 * onActivityCreated reads the client code, name and config from the arguments, wires tap and swipe
 * actions and posts a delayed load. The overrides inserirDadosIniciais and inserirNovosDados both
 * append the next page through ListHistoricoCliente. A tap or a swipe button first stores the
 * row's month in cMes through preparaRegistro, then opens the notes or products screen for that
 * month.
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
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderHistoricoCliente;
import bee.mobile.utils.listscroll.list.BeeFragmentHistoricoCliente;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoCliente;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.List;

public class HistoricoClienteForm extends BeeFragmentHistoricoCliente {
    xConfig xconfig = null;
    SQLiteDatabase db_r3Att, db_r3AttHis;
    String cCliente, cNomeCliente, cMes;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_historicoclienteform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState,
                "Histórico",
                "Histórico cliente",
                R.drawable.ic_toolbar_historico,
                MainActivity.TIPO_MENU.MENU_BACK);

        Bundle b = getArguments();

        xconfig = (xConfig)b.getSerializable("CONFIG");
        // The client code is kept as text because it is concatenated straight into the history
        // SQL.
        cCliente = String.valueOf(BeeUtils.getExtrasInt(b, "CODIGO"));
        cNomeCliente = b.getString("NOME");

        // abre conexao com o banco de dados
        db_r3Att = BeeDB.getDB3_user();
        db_r3AttHis = BeeDB.getDB3_hist();

        setActionBarTitle("Histórico do cliente", cCliente + "-" + cNomeCliente, 0, MainActivity.TIPO_MENU.MENU_BACK);

        // A plain tap on a row records its month and opens the notes list, the same as the Notas
        // swipe button.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparaRegistro(v);
                ListaNotasCliente();
            }
        };

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvClientes);
        mTotalCarregado = (TextView) findViewById(R.id.totalCarregado);
        mTotalRegistro = (TextView) findViewById(R.id.totalRegistro);

        configListScroll();

        // Progresso para iniciar exibido
        setExibirProgressbar(true);

        // Habilita o total de registro inicialmente
        setExibirTotalRegistros(true);

        // Each swiped row gets two buttons, Notas for the notes list and Itens for the products
        // list; both map the adapter position back to its row view so preparaRegistro can read the
        // holder.
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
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
                                ListaNotasCliente();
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

        // Load dos dados iniciais
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    public void ListaNotasCliente() {
        // Prefixing 0 lets an empty month parse as 0, which shows the warning instead of
        // navigating; a month of 3 becomes 03 and parses to 3.
        Integer mes = Integer.parseInt("0" + cMes.trim());

        if (mes > 0) {
            // The next screen receives the config, client code and name, the month, 0 for DATA1,
            // DATA2 and PRODUTO, and an empty product description.
            Bundle b = new Bundle();
            b.putSerializable("CONFIG", xconfig);
            b.putString("CODIGO", cCliente);
            b.putString("NOME", cNomeCliente);
            b.putString("MES", cMes);
            b.putString("DATA1", "0");
            b.putString("DATA2", "0");
            b.putString("PRODUTO", "0");
            b.putString("PRODDESC", "");
            BeeUtils.navegacao(HistoricoListaNotasForm.class, b, true, this, 1);
        } else {
            new util().showmessage(getActivity(), "Atenção", "Selecione o mês!");
        }
    }

    public void ListaProdutosCliente() {
        // Same month check as ListaNotasCliente; the products screen gets the same keys without
        // PRODUTO and PRODDESC.
        Integer mes = Integer.parseInt("0" + cMes.trim());

        if (mes > 0) {
            Bundle b = new Bundle();
            b.putSerializable("CONFIG", xconfig);
            b.putString("CODIGO", cCliente);
            b.putString("NOME", cNomeCliente);
            b.putString("MES", cMes);
            b.putString("DATA1", "0");
            b.putString("DATA2", "0");
            BeeUtils.navegacao(HistoricoProdutosForm.class, b, true, this, 1);
        } else {
            new util().showmessage(getActivity(), "Atenção", "Selecione o mês!");
        }
    }

    public void preparaRegistro(View v) {
        // The row view must carry a HolderHistoricoCliente as its tag; when its model is null,
        // cMes keeps the previously selected month.
        HolderHistoricoCliente viewHolder = (HolderHistoricoCliente) v.getTag();

        // Guarda o mês do registro selecionado
        if (viewHolder.model != null) {
            cMes = viewHolder.model.getMes();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public void getTotalRegistros() {
        // Counts against the history database, the same one ListHistoricoCliente queries when it
        // sets mSQLTotalRegistros.
        super.getTotalRegistros(db_r3AttHis);
    }

    @Override
    public void inserirDadosIniciais() {
        // Initial and later loads run the same code, since ListHistoricoCliente continues from
        // mOffset.
        ListHistoricoCliente(cCliente);
        notifyDataSetChanged();
    }

    @Override
    public void inserirNovosDados() {
        ListHistoricoCliente(cCliente);
        notifyDataSetChanged();
    }

    /**
     * Appends up to 50 monthly summaries for the client to mModel: a grouped query lists the
     * months with their counts, and a second query per month totals the values by register type.
     */
    public void ListHistoricoCliente(String cCodigo) {
        Cursor c;
        float valorE;
        float valorS;
        String tipoReg;

        util helper = new util();

        try {
            // One row per month: REGISTROS counts distinct REGISTRO values and ITENS counts every
            // history row; the text is kept in mSQLTotalRegistros without the paging clause.
            this.mSQLTotalRegistros =
                    "SELECT MES, COUNT(DISTINCT(REGISTRO)) AS REGISTROS, COUNT(REGISTRO) AS ITENS " +
                            " FROM HISTORICO " +
                            " WHERE CLIENTE=" + cCodigo +
                            " GROUP BY MES " +
                            " ORDER BY MES ";

            // mOffset grows by one per month read below, so a first call at offset 0 that reads 50
            // months makes the next call use offset 50.
            String query = mSQLTotalRegistros + " limit 50 offset " + this.mOffset;

            c = db_r3AttHis.rawQuery(query, null);

            c.moveToFirst();

            while (!c.isAfterLast()) {
                String cMesNotas = c.getString(c.getColumnIndex("MES"));

                // Each month's sum multiplies VALOR by FATURADO and groups by TIPOREGISTRO, giving
                // at most one row per type.
                Cursor cSoma = db_r3AttHis.rawQuery(
                        "SELECT TIPOREGISTRO, SUM(VALOR * FATURADO) AS VALOR " +
                                " FROM HISTORICO " +
                                " WHERE CLIENTE=" + cCodigo + " AND MES='" + cMesNotas + "'" +
                                " GROUP BY TIPOREGISTRO", null);
                cSoma.moveToFirst();

                // Reset per month so a month with no S or no E rows shows 0 for that side instead
                // of the previous month's total.
                valorE = 0; valorS = 0;
                while (!cSoma.isAfterLast()) {
                    tipoReg = cSoma.getString(cSoma.getColumnIndex("TIPOREGISTRO"));

                    // S rows fill the outgoing total and E rows the incoming one; any other type
                    // is ignored.
                    if (tipoReg.equals("S")) {//Saídas
                        valorS = cSoma.getFloat(cSoma.getColumnIndex("VALOR"));
                    } else if (tipoReg.equals("E")) {//Entradas
                        valorE = cSoma.getFloat(cSoma.getColumnIndex("VALOR"));
                    }

                    cSoma.moveToNext();
                }
                cSoma.close();

                // Only the month, the two counts and the two totals come from the queries; the
                // other arguments are fixed empty or zero values.
                ModeloItemHistoricoCliente model = new ModeloItemHistoricoCliente(
                        "",
                        0,
                        cMesNotas,
                        c.getInt(c.getColumnIndex("REGISTROS")),
                        c.getInt(c.getColumnIndex("ITENS")),
                        valorE,
                        valorS,
                        0,
                        "");

                this.mModel.add(model);
                this.mOffset++;
                c.moveToNext();
            }

            c.close();

            // The no-data view shows only while the list holds no model at all, so an empty later
            // page keeps earlier rows visible.
            setSemDadosVisivel(mModel.isEmpty());
            this.mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
        } catch (Exception e) {
            // A failure in either query is shown in a dialog and also saved through
            // SaveErrMensagem, and the rest of the page is not loaded.
            String cMensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            helper.showmessage(getActivity(), "SQL ERR", cMensagem.toString());
            helper.SaveErrMensagem(cMensagem);
        }
    }
}
