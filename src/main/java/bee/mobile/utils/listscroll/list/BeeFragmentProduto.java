package bee.mobile.utils.listscroll.list;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.utils.listscroll.EndlessRecyclerViewScrollListener;
import bee.mobile.utils.listscroll.LinearLayoutManagerWithSmoothScroller;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.adpter.AdapterBaseListProduto;
import bee.mobile.utils.listscroll.model.ModeloItemProduto;

/**
 * Base for the product list. It shows either a vertical list or a grid, depending on
 * mTipoListagem.
 */
public abstract class BeeFragmentProduto extends
		ListScroll<ModeloItemProduto, AdapterBaseListProduto> {

	/**
	 * All seven listeners are handed to the adapter at construction. Set them before
	 * configListScroll, because later reassignments do not reach it.
	 */
	protected View.OnClickListener mClickListener;
	protected View.OnClickListener mClickListenerTrocaUnidade;
	protected View.OnClickListener mClickListenerImagem;
	protected View.OnClickListener mClickListenerMenos;
	protected View.OnClickListener mClickListenerEditar;
	protected View.OnClickListener mClickListenerMais;
	protected View.OnClickListener mClickListenerGrade;

	@Override
	public void configListScroll() {
		mAdapter = new AdapterBaseListProduto(getActivity(), mTipoListagem, mModel, mClickListener, mClickListenerTrocaUnidade, mClickListenerImagem, mClickListenerMenos, mClickListenerEditar, mClickListenerMais, mClickListenerGrade);
		
		//- IDS ESTAVEIS NOS ITENS DO ADAPTER
		mAdapter.setHasStableIds(true);
		
		// Stable ids are set before the adapter is attached. RecyclerView rejects that change once
		// the adapter has observers.
		mRecyclerView.setAdapter(mAdapter);

		//- INSTANCIA
		mRecyclerView.setHasFixedSize(true);
		
		//- QUANTIDADE DE CELULAS MANTIDAS EM CACHE PARA DEIXAR A ROLAGEM MAIS SUAVE,
		//- MAS USA MAIS MEMORIA RAM
		mRecyclerView.setItemViewCacheSize(150);

		// Any value other than these two cases leaves the layout manager unset and mScrollListener
		// as it was before this call.
		switch (mTipoListagem) {
			case LISTAGEM_VERTICAL:
				setHabilitarLinhaDivisoria();
				// The vertical mode stores its layout manager in mLinearLayoutManager. The grid
				// mode uses a local one and leaves that field untouched.
				mLinearLayoutManager = new LinearLayoutManagerWithSmoothScroller(getActivity(), LinearLayoutManager.VERTICAL, false);

				mRecyclerView.setLayoutManager(mLinearLayoutManager);
				
				mRecyclerView.smoothScrollToPosition(0);

				mScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
					// More rows load only once the list already holds 50 items. With 30 items, for
					// example, nothing further is requested.
					@Override
					public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

						// Triggered only when new data needs to be appended to the list
						// Add whatever code is needed to append new items to the bottom of the list
						if(totalItemsCount >= 50){
							inserirNovosDados();
						}
					}
				};
				break;
			case LISTAGEM_GRADE:
				clearHabilitarLinhaDivisoria();

				// mColunasGrade sets the number of columns per row. Dividers are cleared because
				// they apply to the vertical list only.
				GridLayoutManager layout = new GridLayoutManager(getActivity(), mColunasGrade, LinearLayoutManager.VERTICAL, false);
				mRecyclerView.setLayoutManager(layout);

				mScrollListener = new EndlessRecyclerViewScrollListener(layout) {
					// This uses the same 50-item minimum as the vertical mode before calling
					// inserirNovosDados.
					@Override
					public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

						// Triggered only when new data needs to be appended to the list
						// Add whatever code is needed to append new items to the bottom of the list
						if(totalItemsCount >= 50){
							inserirNovosDados();
						}
					}
				};

				break;
		}

		//- INSTANCIA
		mRecyclerView.addOnScrollListener(mScrollListener);
	}
}
