/*
 * Sets up the client list. configListScroll gives the RecyclerView a vertical linear layout
 * manager and a divider, then an adapter built from mModel and mClickListener. Last comes an
 * endless-scroll listener that calls inserirNovosDados from onLoadMore.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListCliente;
import bee.mobile.utils.listscroll.model.ModeloItemCliente;

public abstract class BeeFragmentCliente extends ListScroll <ModeloItemCliente, AdapterBaseListCliente> {

    /**
     * Captured by the adapter in configListScroll, so a subclass must assign it before that call.
     */
    protected View.OnClickListener mClickListener;

    @Override
    public void configListScroll() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setHabilitarLinhaDivisoria();
        mAdapter            =   new AdapterBaseListCliente(getActivity(), mModel, mClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // Created last, once mLinearLayoutManager exists, since the listener is tied to that
        // manager.
        mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                inserirNovosDados();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

}
