package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListObraCad;
import bee.mobile.utils.listscroll.model.ModeloItemObraCad;

/**
 * Base for the ObraCad list: a vertical list with divider lines that loads more rows on scroll.
 */
public abstract class BeeFragmentObraCad extends
		ListScroll<ModeloItemObraCad, AdapterBaseListObraCad> {
	
	/**
	 * This enum is declared here, but nothing in this class reads it.
	 */
	public enum TIPO_OBRA_ABA{
		TIPO_ORCAMENTO,
		TIPO_REQUISICAO,
		TIPO_DIARIOOBRA
	}
	
	/**
	 * The adapter reads this once, when configListScroll builds it. Set it beforehand, because a
	 * later assignment leaves the adapter with the old listener.
	 */
	protected View.OnClickListener mClickListener;
	
	@Override
	public void configListScroll() {
		mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		
		setHabilitarLinhaDivisoria();
		
		mAdapter = new AdapterBaseListObraCad(getActivity(), mModel, mClickListener);
		mRecyclerView.setAdapter(mAdapter);
		
		//- INSTANCIA
		mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
	        // This ignores page and totalItemsCount and calls inserirNovosDados on every trigger.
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
