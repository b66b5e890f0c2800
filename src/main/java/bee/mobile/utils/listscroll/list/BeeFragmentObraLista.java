package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListObraLista;
import bee.mobile.utils.listscroll.model.ModeloItemObraLista;

/**
 * Base for the ObraLista list: a vertical list with divider lines and scroll-driven loading of
 * more rows.
 */
public abstract class BeeFragmentObraLista extends
		ListScroll<ModeloItemObraLista, AdapterBaseListObraLista> {

	/**
	 * This listener is passed to the adapter when it is constructed. Assign it before
	 * configListScroll, because changing it afterwards has no effect on the list.
	 */
	protected View.OnClickListener mClickListener;
	
	@Override
	public void configListScroll() {
		mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		
		setHabilitarLinhaDivisoria();
		
		mAdapter = new AdapterBaseListObraLista(getActivity(), mModel, mClickListener);
		mRecyclerView.setAdapter(mAdapter);
		
		//- INSTANCIA
		mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
	        // Every trigger asks inserirNovosDados for more rows. No size threshold applies here.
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
