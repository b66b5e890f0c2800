/*
 * Base for a work-diary entry screen. configListScroll sets a vertical linear layout manager and a
 * divider, builds the adapter from mModel and mClickListener, and attaches an endless-scroll
 * listener that calls inserirNovosDados from onLoadMore. The class also declares the diary tab
 * kinds as a nested enum.
 */
package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListDiarioObraCad;
import bee.mobile.utils.listscroll.model.ModeloItemDiarioObraCad;

public abstract class BeeFragmentDiarioObraCad extends ListScroll <ModeloItemDiarioObraCad, AdapterBaseListDiarioObraCad> {

    /**
     * Five constants, public and nested, so other classes refer to them as
     * BeeFragmentDiarioObraCad.TIPO_DIARIO_OBRA_ABA.
     */
    public enum TIPO_DIARIO_OBRA_ABA{
        TIPO_ITENS,
        TIPO_VEICULO,
        TIPO_FUNCIONARIO,
        TIPO_TERCEIRIZADA,
        TIPO_FOTO
    }

    /**
     * Passed to the adapter once, so subclasses must assign it before configListScroll runs.
     */
    protected View.OnClickListener mClickListener;

    @Override
    public void configListScroll() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setHabilitarLinhaDivisoria();
        mAdapter            =   new AdapterBaseListDiarioObraCad(getActivity(), mModel, mClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // Follows the layout-manager assignment, since the listener is constructed around that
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
