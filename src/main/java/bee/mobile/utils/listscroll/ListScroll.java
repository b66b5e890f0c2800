package bee.mobile.utils.listscroll;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.swipe.SwipeController;

import java.util.ArrayList;

/**
 * Subclasses must set mRecyclerView, mAdapter and mScrollListener in configListScroll before
 * reinicializaLista or any notify method runs, since those use them directly.
 */
public abstract class ListScroll<T extends ModeloItemView, Y extends AdapterBaseList> extends BeeFragment {

    // OffSet usado para paginação
    protected int mOffset = 0;
    /**
     * Added to mOffset for the loaded count shown by getTotalRegistros. reinicializaLista zeroes
     * both.
     */
    protected int mOffsetSecundario = 0;

    // Modelo dos registros
    protected ArrayList<T> mModel = new ArrayList<T>();

    // Objeto gerenciador da lista recicler
    protected LinearLayoutManager mLinearLayoutManager;

    // Componente de recicler da lista
    protected RecyclerView mRecyclerView;

    // Objeto adapter para controle dos dados da lista
    protected Y mAdapter;

    // Escuta o scroll para ver se atingiu o final da listagem para carregar mais dados
    protected EndlessRecyclerViewScrollListener mScrollListener;

    // Instanciar a classe para controle de swipe até o momento ele é individual por classe
    protected SwipeController mSwipeController = null;

    private boolean mExibirProgressbar = false;
    // Componente de progressbar para exibir durante a carga de mais dados
    protected ProgressBar mProgressbar;

    // Objeto consulta para rodar a consulta de total registros exemplo: select * from tabela where = 1
    // ficando select count(1) as count from select * from tabela where = 1
    protected String mSQLTotalRegistros;
    // Texto que informa o total de registros
    protected TextView mTotalRegistro;

    // Texto que informa a quantidade de registros carregados
    protected TextView mTotalCarregado;

    /**
     * Optional. setSemDadosVisivel does nothing while it is null.
     */
    protected TextView mSemDados;

    public void setExibirProgressbar(boolean exibirProgressbar) {
        this.mExibirProgressbar = exibirProgressbar;
    }

    public boolean isExibirProgressbar() {
        return this.mExibirProgressbar;
    }

    // Define o estilo de listagem como vertical, horizontal ou grade
    protected BeeConstantes.TIPO_LISTAGEM mTipoListagem = BeeConstantes.TIPO_LISTAGEM.LISTAGEM_VERTICAL;
    protected int mColunasGrade = 2;
    // Controla o carregamento dos queries
    protected boolean mLoading = false;

    private boolean mExibirTotalRegistros = false;

    public void setExibirTotalRegistros(boolean exibirTotalRegistros) {
        this.mExibirTotalRegistros = exibirTotalRegistros;
    }

    public boolean isExibirTotalRegistros() {
        return this.mExibirTotalRegistros;
    }

    /**
     * Exibe ou oculta o texto de lista sem dados
     */
    protected void setSemDadosVisivel(boolean pVisivel) {
        if (mSemDados != null) {
            mSemDados.setVisibility(pVisivel ? View.VISIBLE : View.GONE);
        }
    }

    // Metodo obrigatorio para carregar a lista
    public abstract void configListScroll();

    // Popula dados iniciais do modelo
    public abstract void inserirDadosIniciais();

    // Carrega mais dados
    public abstract void inserirNovosDados();

    // Sobrescrito pelas classes que exibem o total de registros
    public void getTotalRegistros() {}

    // Handler usado para carregar os primeiros registros quando o app inicializa
    protected Handler mHandlerLoad = new Handler() {
        // Both handlers use the Looper of the thread that creates the fragment, so the load
        // methods run there whatever thread sends the message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            inserirDadosIniciais();
        }
    };

    protected Handler mHandlerLoadTotalRegistros = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Without the flag the message is dropped. The no-arg getTotalRegistros does nothing
            // unless a subclass overrides it.
            if (isExibirTotalRegistros()) {
                getTotalRegistros();
            }
        }
    };

    /**
     * Adiciona ao componente de listview uma linha divisória
     */
    public void setHabilitarLinhaDivisoria() {
        // Each call adds another divider, so calling it twice draws two.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Remove todos os elementos decorativos do componente listview
     */
    public void clearHabilitarLinhaDivisoria() {
        // Removes every decoration, not only the dividers added by setHabilitarLinhaDivisoria.
        while (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }
    }

    public void reinicializaLista() {
        // Offsets, model and scroll state are reset together, so the next load starts from the
        // first page with an empty list.
        mOffset = 0;
        mOffsetSecundario = 0;
        mModel.clear();
        mAdapter.notifyDataSetChanged();
        mScrollListener.resetState();
    }

    /**
     * Monta um cursor com o sql de total registros da tabela para exibir ao usuário
     */
    protected final void getTotalRegistros(SQLiteDatabase pDb) {
        Cursor cursorTable = null;
        try {
            // The stored query is wrapped as a subquery. Example: "select * from t where a = 1"
            // runs as "select count(1) as count from (select * from t where a = 1)". It must
            // therefore be a single select with no trailing semicolon.
            cursorTable = pDb.rawQuery("select count(1) as count from (" + mSQLTotalRegistros
                    + ")", null);
            if (cursorTable != null) {
                // count(1) always yields exactly one row, so moving to the first row is enough.
                cursorTable.moveToFirst();
                // The loaded figure comes from the offsets, not from the cursor. Example: mOffset
                // 50 plus mOffsetSecundario 20 shows 70.
                mTotalCarregado.setText("Carregados: " + BeeUtils.formataId(String.valueOf(mOffset + mOffsetSecundario)));
                mTotalRegistro.setText("Total registros: " + BeeUtils.formataId(BeeUtils.getCursorStr(cursorTable,
                        "count")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure both labels show 0 rather than keeping their previous values.
            mTotalCarregado.setText("Carregados: " + BeeUtils.formataId("0"));
            mTotalRegistro.setText("Total registros: " + BeeUtils.formataId("0"));
        } finally {
            if (cursorTable != null) {
                cursorTable.close();
            }
        }
    }

    /**
     * Notifica a inserção de um item na lista
     *
     * @param position posição do item inserido
     */
    public void notifyItemInserted(final int position) {
        // Posted to the RecyclerView so the adapter is notified on its thread after the current
        // pass, not during scroll or layout. The position is fixed at call time.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemInserted(position);
            }
        });
    }

    /**
     * Notifica a alteração de um item da lista
     *
     * @param position posição do item alterado
     */
    public void notifyItemChanged(final int position) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Notify qualquer remoção de item de uma posição
     *
     * @param position posição do item removido
     */
    public void notifyItemRemoved(final int position) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemRemoved(position);
            }
        });
    }

    /**
     * Notify quando houver qualquer alteração no conjunto de dados
     */
    public void notifyDataSetChanged() {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
