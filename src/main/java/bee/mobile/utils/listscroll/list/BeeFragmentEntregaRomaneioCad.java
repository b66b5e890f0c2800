/*
 * Prepares the delivery-manifest entry list. A vertical linear layout manager and a divider go on
 * the RecyclerView first, then an adapter built from mModel and mClickListener. An endless-scroll
 * listener calls inserirNovosDados whenever onLoadMore fires.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListEntregaRomaneioCad;
import bee.mobile.utils.listscroll.model.ModeloItemEntregaRomaneioCad;

public abstract class BeeFragmentEntregaRomaneioCad extends ListScroll <ModeloItemEntregaRomaneioCad, AdapterBaseListEntregaRomaneioCad>{

    /**
     * The adapter keeps the value this field has when configListScroll runs; later changes do not
     * reach it.
     */
    protected View.OnClickListener mClickListener;

    @Override
    public void configListScroll() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setHabilitarLinhaDivisoria();
        mAdapter             =  new AdapterBaseListEntregaRomaneioCad(getActivity(), mModel, mClickListener);
        mRecyclerView           .   setAdapter(mAdapter);
        // Must stay below the mLinearLayoutManager assignment, because that manager is passed into
        // the listener.
        mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                inserirNovosDados();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

}
