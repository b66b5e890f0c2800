/*
 * Configures the box-control list. The adapter gets stable ids and the inherited listing type, and
 * the RecyclerView is fixed-size with a large view cache. A smooth-scrolling linear layout manager
 * is added, along with an endless-scroll listener that asks for more data only once the list holds
 * at least 50 items.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.LinearLayoutManagerWithSmoothScroller;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListControleCaixasLista;
import bee.mobile.utils.listscroll.model.ModeloItemControleCaixasLista;

public abstract class BeeFragmentControleCaixasLista extends ListScroll<ModeloItemControleCaixasLista, AdapterBaseListControleCaixasLista> {

    protected View.OnClickListener mClickListenerEditar;

    @Override
    public void configListScroll() {
        mAdapter = new AdapterBaseListControleCaixasLista(getActivity(), mTipoListagem, mModel, mClickListenerEditar);
        // Must come before setAdapter, because RecyclerView.Adapter rejects this change once an
        // observer is registered.
        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        // Up to 150 off-screen rows stay in the cache instead of going to the recycled pool.
        mRecyclerView.setItemViewCacheSize(150);

        setHabilitarLinhaDivisoria();

        mLinearLayoutManager = new LinearLayoutManagerWithSmoothScroller(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Needs the layout manager set on the line above; without one, RecyclerView ignores the
        // scroll request.
        mRecyclerView.smoothScrollToPosition(0);
        mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // With 30 items, onLoadMore does nothing. At 50 or more, each call goes on to
                // inserirNovosDados.
                if (totalItemsCount >= 50) {
                    inserirNovosDados();
                }
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }
}
