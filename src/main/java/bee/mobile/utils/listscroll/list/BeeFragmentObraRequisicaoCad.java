package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListObraRequisicaoCad;
import bee.mobile.utils.listscroll.model.ModeloItemObraRequisicaoCad;

/**
 * Base for the ObraRequisicaoCad list: a vertical list with divider lines and load-more on scroll.
 */
public abstract class BeeFragmentObraRequisicaoCad extends
		ListScroll<ModeloItemObraRequisicaoCad, AdapterBaseListObraRequisicaoCad> {
	
	/**
	 * This is copied into the adapter when configListScroll runs. Set it before that call, because
	 * reassigning it afterwards leaves the adapter unchanged.
	 */
	protected View.OnClickListener mClickListener;
	
	@Override
	public void configListScroll() {
		mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		
		setHabilitarLinhaDivisoria();
		
		mAdapter = new AdapterBaseListObraRequisicaoCad(getActivity(), mModel, mClickListener);
		mRecyclerView.setAdapter(mAdapter);
		
		//- INSTANCIA
		mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
	        // Each trigger appends data through inserirNovosDados, with no minimum item count.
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
