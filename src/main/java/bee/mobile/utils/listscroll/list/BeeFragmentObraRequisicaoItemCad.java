package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListObraRequisicaoItemCad;
import bee.mobile.utils.listscroll.model.ModeloItemObraRequisicaoItemCad;

/**
 * Base for the ObraRequisicaoItemCad list: a vertical list with divider lines that loads further
 * rows as the user scrolls down.
 */
public abstract class BeeFragmentObraRequisicaoItemCad extends
		ListScroll<ModeloItemObraRequisicaoItemCad, AdapterBaseListObraRequisicaoItemCad> {

	/**
	 * The adapter keeps the reference it receives at construction in configListScroll. Assign this
	 * first, because later assignments are not seen by the list.
	 */
	protected View.OnClickListener mClickListener;
	
	@Override
	public void configListScroll() {
		mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		
		setHabilitarLinhaDivisoria();
		
		mAdapter = new AdapterBaseListObraRequisicaoItemCad(getActivity(), mModel, mClickListener);
		mRecyclerView.setAdapter(mAdapter);
		
		//- INSTANCIA
		mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
	        // This always delegates to inserirNovosDados and ignores the page and count arguments.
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
