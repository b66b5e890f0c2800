/*
 * Sets up a vertical RecyclerView for catalog items. Five click listeners go into one adapter, and
 * the list gets a divider, a linear layout manager and an endless-scroll listener that calls
 * inserirNovosDados from onLoadMore. The listeners are handed to the adapter when configListScroll
 * runs, so subclasses must fill them first.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListCatalogo;
import bee.mobile.utils.listscroll.model.ModeloItemCatalogo;

public abstract class BeeFragmentCatalogo extends ListScroll <ModeloItemCatalogo, AdapterBaseListCatalogo> {

    /**
     * Each of these five fields is passed by value to the adapter. A later reassignment leaves the
     * adapter with the old listener, and a null field is passed on as null.
     */
    protected View.OnClickListener clickListener;
    protected View.OnClickListener clickListenerEditar;
    protected View.OnClickListener clickListenerImagem;
    protected View.OnClickListener clickListenerMais;
    protected View.OnClickListener clickListenerMenos;

    @Override
    public void configListScroll() {
        // The argument order is click, image, minus, edit, plus, which differs from the field
        // order above. It must match the adapter constructor's parameter order.
        mAdapter                =   new AdapterBaseListCatalogo(getActivity(), mModel,
                clickListener, clickListenerImagem, clickListenerMenos, clickListenerEditar, clickListenerMais);
        mRecyclerView           .   setAdapter(mAdapter);
        setHabilitarLinhaDivisoria();

        mLinearLayoutManager    =   new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView           .   setLayoutManager(mLinearLayoutManager);
        // Created only after the layout manager exists, since the listener is built around it.
        mScrollListener         =   new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                inserirNovosDados();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

}
