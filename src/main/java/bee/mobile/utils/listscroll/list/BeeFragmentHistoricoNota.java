/*
 * Sets up the single-note history list. A vertical linear layout manager and a divider are
 * installed, then an adapter built from mModel and mClickListener. An endless-scroll listener
 * calls inserirNovosDados whenever onLoadMore fires.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListHistoricoNota;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoNota;

public abstract class BeeFragmentHistoricoNota extends ListScroll <ModeloItemHistoricoNota, AdapterBaseListHistoricoNota>{

    /**
     * The adapter captures this listener when configListScroll runs; later reassignment does not
     * reach it.
     */
    protected View.OnClickListener mClickListener;

    @Override
    public void configListScroll() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setHabilitarLinhaDivisoria();
        mAdapter             =  new AdapterBaseListHistoricoNota(getActivity(), mModel, mClickListener);
        mRecyclerView           .   setAdapter(mAdapter);
        // Placed after mLinearLayoutManager is set, since that manager is handed to the listener's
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
