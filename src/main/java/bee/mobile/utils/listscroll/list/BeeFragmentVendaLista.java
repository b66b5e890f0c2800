package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListVendaLista;
import bee.mobile.utils.listscroll.model.ModeloItemVendaLista;

/**
 * Base for the VendaLista list: a vertical list that appends rows on scroll. The adapter is
 * attached before the layout manager.
 */
public abstract class BeeFragmentVendaLista extends
		ListScroll<ModeloItemVendaLista, AdapterBaseListVendaLista> {
	
	/**
	 * This reaches the adapter only at construction. Assign it before configListScroll, because
	 * later changes are ignored.
	 */
	protected View.OnClickListener mClickListener;
	
	@Override
	public void configListScroll() {
		
		mAdapter = new AdapterBaseListVendaLista(getActivity(), mModel, mClickListener);
		
		mRecyclerView.setAdapter(mAdapter);
		
		setHabilitarLinhaDivisoria();
		
		mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		
		//- INSTANCIA
		mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
	        // This calls inserirNovosDados on each trigger, whatever page or count it receives.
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
