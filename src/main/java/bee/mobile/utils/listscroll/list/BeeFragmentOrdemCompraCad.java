package bee.mobile.utils.listscroll.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListOrdemCompraCad;
import bee.mobile.utils.listscroll.model.ModeloItemOrdemCompraCad;

/**
 * Base for the OrdemCompraCad list: a vertical list with divider lines and scroll-driven loading.
 * It has no click listener field.
 */
public abstract class BeeFragmentOrdemCompraCad extends
		ListScroll<ModeloItemOrdemCompraCad, AdapterBaseListOrdemCompraCad> {

	@Override
	public void configListScroll() {
		mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);

		setHabilitarLinhaDivisoria();

		// The click listener is null, so this adapter is given no click handler by this class.
		mAdapter = new AdapterBaseListOrdemCompraCad(getActivity(), mModel, null);
		mRecyclerView.setAdapter(mAdapter);

		//-CARREGA NOVA PAGINA DA LISTA
		mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
			// This calls inserirNovosDados on every load-more trigger. Page and totalItemsCount
			// are not used.
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				inserirNovosDados();// Triggered only when new data needs to be appended to the list
				// Add whatever code is needed to append new items to the bottom of the list
			}
		};

		mRecyclerView.addOnScrollListener(mScrollListener);

	}
}
