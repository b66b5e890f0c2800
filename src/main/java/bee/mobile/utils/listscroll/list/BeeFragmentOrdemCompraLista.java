package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListOrdemCompraLista;
import bee.mobile.utils.listscroll.model.ModeloItemOrdemCompraLista;

/**
 * Base for the OrdemCompraLista list: a vertical list with divider lines that loads more rows on
 * scroll.
 */
public abstract class BeeFragmentOrdemCompraLista extends
		ListScroll<ModeloItemOrdemCompraLista, AdapterBaseListOrdemCompraLista> {

	/**
	 * This reaches the adapter only at construction in configListScroll. Set it before that call,
	 * because later changes are not propagated.
	 */
	protected View.OnClickListener mClickListener;

	@Override
	public void configListScroll() {
		mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);

		setHabilitarLinhaDivisoria();

		mAdapter = new AdapterBaseListOrdemCompraLista(getActivity(), mModel, mClickListener);
		mRecyclerView.setAdapter(mAdapter);

		//-CARREGA NOVA PAGINA DA LISTA
		mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
			// Each trigger calls inserirNovosDados, with no threshold on the item count.
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// Triggered only when new data needs to be appended to the list
				// Add whatever code is needed to append new items to the bottom of the list
				inserirNovosDados();
			}
		};

		mRecyclerView.addOnScrollListener(mScrollListener);

	}
}
