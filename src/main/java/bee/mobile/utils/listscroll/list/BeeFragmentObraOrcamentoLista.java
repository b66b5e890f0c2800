package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListObraOrcamentoLista;
import bee.mobile.utils.listscroll.model.ModeloItemObraOrcamentoLista;

/**
 * Base for the ObraOrcamentoLista list: a vertical list with divider lines that appends rows as
 * the user scrolls.
 */
public abstract class BeeFragmentObraOrcamentoLista extends ListScroll<ModeloItemObraOrcamentoLista, AdapterBaseListObraOrcamentoLista> {

	/**
	 * The adapter captures this reference when configListScroll runs. It must be assigned before
	 * that call, because later changes are not seen.
	 */
	protected View.OnClickListener mClickListener;

	@Override
	public void configListScroll() {
		mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		
		setHabilitarLinhaDivisoria();
		
		mAdapter = new AdapterBaseListObraOrcamentoLista(getActivity(), mModel, mClickListener);
		mRecyclerView.setAdapter(mAdapter);
		
		//- INSTANCIA
		mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
	        // This calls inserirNovosDados on each trigger and does not check page or
	        // totalItemsCount.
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
