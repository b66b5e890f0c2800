package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListVendaCad;
import bee.mobile.utils.listscroll.model.ModeloItemVendaCad;

/**
 * Base for the VendaCad list: a vertical list that loads more rows on scroll. The adapter is
 * attached before the layout manager here.
 */
public abstract class BeeFragmentVendaCad extends
		ListScroll<ModeloItemVendaCad, AdapterBaseListVendaCad> {
	
	/**
	 * The adapter captures this when it is built in configListScroll. Set it first, because later
	 * assignments do not reach it.
	 */
	protected View.OnClickListener mClickListener;
	
	@Override
	public void configListScroll() {
		mAdapter = new AdapterBaseListVendaCad(getActivity(), mModel, mClickListener);
		mRecyclerView.setAdapter(mAdapter);
		
		setHabilitarLinhaDivisoria();
		
		mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		
		//- INSTANCIA
		mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
	        // Every trigger calls inserirNovosDados, with no item-count threshold.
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
