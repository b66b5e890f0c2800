/*
 * Sets up the employee list. The RecyclerView gets a vertical linear layout manager and a divider,
 * then an adapter built from mModel and mClickListener. An endless-scroll listener calls
 * inserirNovosDados from onLoadMore without any count check.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListFuncionarioLista;
import bee.mobile.utils.listscroll.model.ModeloItemFuncionarioLista;

public abstract class BeeFragmentFuncionarioLista extends ListScroll <ModeloItemFuncionarioLista, AdapterBaseListFuncionarioLista> {

    /**
     * Must be assigned before configListScroll, which hands its current value to the adapter.
     */
    protected View.OnClickListener mClickListener;

    @Override
    public void configListScroll() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setHabilitarLinhaDivisoria();
        mAdapter            =   new AdapterBaseListFuncionarioLista(getActivity(), mModel, mClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // Built after the layout manager because the listener receives that manager as its
        // constructor argument.
        mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                inserirNovosDados();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

}
