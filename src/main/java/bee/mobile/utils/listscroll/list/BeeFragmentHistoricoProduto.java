package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListHistoricoProduto;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoProduto;

/**
 * Base for the product history list: a vertical list that loads more rows when the user nears the
 * end of the list.
 */
public abstract class BeeFragmentHistoricoProduto extends
		ListScroll<ModeloItemHistoricoProduto, AdapterBaseListHistoricoProduto> {

	/**
	 * Handed to the adapter when configListScroll runs, so it must be set before then. Assigning
	 * it later does not reach the adapter already built.
	 */
	protected View.OnClickListener mClickListener;
	
	@Override
	public void configListScroll() {
		mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		
		setHabilitarLinhaDivisoria();
		
		mAdapter = new AdapterBaseListHistoricoProduto(getActivity(), mModel, mClickListener);
		mRecyclerView.setAdapter(mAdapter);
		
		//- INSTANCIA
		mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
	        // Each load-more event calls inserirNovosDados, whatever page number or item count it
	        // receives.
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
