/*
 * Sets up the list of history notes. configListScroll installs a vertical linear layout manager
 * and a divider, then an adapter from mModel and mClickListener. It ends with an endless-scroll
 * listener that calls inserirNovosDados from onLoadMore.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListHistoricoListaNotas;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoListaNotas;

public abstract class BeeFragmentHistoricoListaNotas extends ListScroll <ModeloItemHistoricoListaNotas, AdapterBaseListHistoricoListaNotas> {
    /**
     * Passed by value into the adapter constructor, so setting it after configListScroll has no
     * effect on the list.
     */
    protected View.OnClickListener mClickListener;

    @Override
    public void configListScroll() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setHabilitarLinhaDivisoria();
        mAdapter             =  new AdapterBaseListHistoricoListaNotas(getActivity(), mModel, mClickListener);
        mRecyclerView           .   setAdapter(mAdapter);
        // Kept after the layout-manager assignment, because the listener takes that manager in its
        // constructor.
        mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                inserirNovosDados();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }
}
