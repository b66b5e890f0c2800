package bee.mobile.utils.listscroll;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Listener de scroll de listagem para controle da paginação
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    //  Variavel que controla a quantidade de registros visiveis na listagem responsável pelo scroll
    public static final int NUMERO_REGISTRO_VISIVEL_LISTSCROLL = 50;

    // Número de registros visiveis
    private int visibleThreshold = NUMERO_REGISTRO_VISIVEL_LISTSCROLL;

    // O index da pagina atual
    private int currentPage = 0;

    // O total de itens da lista depois da ultima carga de dados realizada
    private int previousTotalItemCount = 0;

    // Controle se a carga de dados começou ou não
    private boolean loading = true;

    // Controle que seta a pagina inicial na primeira carga de dados
    private int startingPageIndex = 0;

    // Objeto gerenciador da lista
    RecyclerView.LayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        // The threshold is counted in items, so it scales with columns. Example: 50 with 3 spans
        // becomes 150.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * Este construtor cria um novo EndlessRecyclerViewScrollListener com um limite de itens visiveis próprio
     *
     * @param layoutManager Objeto gerenciador da lista recycler
     * @param visibleThreshold Quantidade de elementos visiveis na tela, controla quando uma requisição de mais dados deve ser feita
     */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, int visibleThreshold) {
        // Used as given, not multiplied by any span count.
        this.mLayoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    // get index da ultima posicao vizivel no dataset para layout manager
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        // Returns the largest position, one per span, or 0 for an empty array. Example: [7, 9, 8]
        // gives 9.
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            }
            else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = this.mLayoutManager.getItemCount();

        // Any other layout manager leaves the last visible position at 0.
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }

        // Se o total de itens diminuiu a lista foi reiniciada, então volta
        // para a página inicial
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // A shrink to a non-zero count keeps the loading flag as it was. Only an empty list
            // waits for the next growth to clear it.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // Se estiver carregando e o total de itens carregados for maior que o
        // total de itens carregados antes então significa que os itens foram
        // carregados com sucesso. Portanto setar o estado de carregando para falso
        // e atualizar o total de itens previamente carregados
        if (loading && (totalItemCount > previousTotalItemCount)) {
            // Because previousTotalItemCount starts at 0, the first scroll after items appear
            // clears the initial loading state.
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Se não estiver carregando, a posição do último item vísivel + o último
        // limite vísivel > total de itens significa que devemos carregar o próximo
        // conjunto de dados
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            // Example: threshold 50, 100 items and last visible position 51 gives 101 > 100, so
            // page 1 is requested. With fewer items than the threshold, any scroll triggers a
            // load.
            currentPage ++;
            onLoadMore(currentPage, totalItemCount, view);
            // No further onLoadMore runs until the item count grows or resetState is called, so a
            // load that adds nothing stops paging.
            loading = true;
        }

    }

    // Define o estado do scroll para seu default inicial
    public void resetState() {
        // Call after replacing the list's data so paging restarts from startingPageIndex.
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    // Chamado quando é necessário carregar mais dados na listagem
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

}
