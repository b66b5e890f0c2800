/*
 * Sets up the equipment list. A vertical linear layout manager and a divider are set, then an
 * adapter built from mModel and mClickListener. An endless-scroll listener calls inserirNovosDados
 * every time onLoadMore fires.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListEquipamentoLista;
import bee.mobile.utils.listscroll.model.ModeloItemEquipamentoLista;

public abstract class BeeFragmentEquipamentoLista extends ListScroll <ModeloItemEquipamentoLista, AdapterBaseListEquipamentoLista> {

    /**
     * Read once, when the adapter is constructed; reassigning it later leaves the adapter with the
     * earlier listener.
     */
    protected View.OnClickListener mClickListener;

    @Override
    public void configListScroll() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setHabilitarLinhaDivisoria();
        mAdapter            =   new AdapterBaseListEquipamentoLista(getActivity(), mModel, mClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // Takes mLinearLayoutManager in its constructor, so it has to be built after that field is
        // set.
        mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                inserirNovosDados();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

}
