/*
 * Prepares the delivery-manifest list. The adapter is created from mModel and mClickListener and
 * attached, the divider is added, and a vertical linear layout manager is set. An endless-scroll
 * listener then calls inserirNovosDados from onLoadMore.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListEntregaRomaneioLista;
import bee.mobile.utils.listscroll.model.ModeloItemEntregaRomaneioLista;

public abstract class BeeFragmentEntregaRomaneioLista extends ListScroll <ModeloItemEntregaRomaneioLista, AdapterBaseListEntregaRomaneioLista> {

    /**
     * Copied into the adapter at configListScroll time, so subclasses must set it beforehand.
     */
    protected View.OnClickListener mClickListener;

    @Override
    public void configListScroll() {
        mAdapter            =   new AdapterBaseListEntregaRomaneioLista(getActivity(), mModel, mClickListener);
        mRecyclerView           .   setAdapter(mAdapter);
        setHabilitarLinhaDivisoria();
        // The adapter is already attached, but RecyclerView lays out no rows until this manager is
        // set on the next line.
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                inserirNovosDados();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

}
