/*
 * Sets up the work-diary list. The inherited RecyclerView gets a vertical linear layout manager
 * and a divider, plus an adapter fed by mModel and mClickListener. An endless-scroll listener
 * calls inserirNovosDados from onLoadMore each time it fires, with no item-count check.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListDiarioObraLista;
import bee.mobile.utils.listscroll.model.ModeloItemDiarioObraLista;

public abstract class BeeFragmentDiarioObraLista extends ListScroll <ModeloItemDiarioObraLista, AdapterBaseListDiarioObraLista> {

    /**
     * Handed to the adapter in configListScroll; changing it afterwards does not update the
     * adapter.
     */
    protected View.OnClickListener mClickListener;

    @Override
    public void configListScroll() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setHabilitarLinhaDivisoria();
        mAdapter            =   new AdapterBaseListDiarioObraLista(getActivity(), mModel, mClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // Depends on mLinearLayoutManager, so this step must stay after that assignment.
        mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                inserirNovosDados();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

}
