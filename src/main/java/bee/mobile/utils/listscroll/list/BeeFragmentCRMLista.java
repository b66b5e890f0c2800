/*
 * Wires a vertical RecyclerView for CRM list items. It builds the adapter from the inherited
 * mModel and this class's click listener, then adds the divider and a linear layout manager.
 * Finally it attaches an endless-scroll listener whose onLoadMore calls inserirNovosDados.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListCRMLista;
import bee.mobile.utils.listscroll.model.ModeloItemCRMLista;

public abstract class BeeFragmentCRMLista extends ListScroll <ModeloItemCRMLista, AdapterBaseListCRMLista> {

    /**
     * Read only when configListScroll builds the adapter, so a subclass must set it before that
     * call. Assigning it later does not reach the adapter already created.
     */
    protected View.OnClickListener mClickListener;

    @Override
    public void configListScroll() {
        mAdapter            =   new AdapterBaseListCRMLista(getActivity(), mModel, mClickListener);
        mRecyclerView.setAdapter(mAdapter);
        setHabilitarLinhaDivisoria();
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Built after mLinearLayoutManager is assigned, because the listener takes that manager in
        // its constructor.
        mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                inserirNovosDados();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

}
