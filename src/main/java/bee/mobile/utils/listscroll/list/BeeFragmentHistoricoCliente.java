/*
 * Sets up the client history list. A vertical linear layout manager and a divider are set on the
 * RecyclerView, then an adapter built from mModel and mClickListener is attached. An
 * endless-scroll listener calls inserirNovosDados from onLoadMore each time it fires.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListHistoricoCliente;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoCliente;

public abstract class BeeFragmentHistoricoCliente extends ListScroll <ModeloItemHistoricoCliente, AdapterBaseListHistoricoCliente> {

    /**
     * The adapter receives this value once in configListScroll; assign it before that call.
     */
    protected View.OnClickListener mClickListener;

    @Override
    public void configListScroll() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setHabilitarLinhaDivisoria();
        mAdapter            =   new AdapterBaseListHistoricoCliente(getActivity(), mModel, mClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // Needs mLinearLayoutManager already assigned, since the listener is constructed with it.
        mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                inserirNovosDados();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

}
