/*
 * Backs an Android list of products where each row shows stock, brand, category, code, reference,
 * up to two price buttons and an optional image loaded off the UI thread. The constructor sorts
 * the caller's list in place and keeps it as both the full set and the shown set. getFilter
 * replaces the shown set with the matches chosen by idFiltro (which field) and idTpFiltro (how to
 * compare), then sorts it again and refreshes. Every row reports clicks to one shared listener,
 * which tells the views apart by the id set on each (1 for the row, 2 for history, and the CLICK_
 * constants); price buttons carry the product's unit list as their tag.
 */
package bee.mobile.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.classes.Produtos;
import bee.mobile.utils.BeeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProdutosListaAdapter extends BaseAdapter {

	private Context mContext;
	private List<Produtos> data;
	/**
	 * Rows actually shown; it starts as the same list object as data and is replaced by each
	 * filter result.
	 */
	private List<Produtos> data_exibe;
	private LayoutInflater layoutInflater;
	private View.OnClickListener handler = null;

	/**
	 * Chooses the field used both to filter and to sort: 0 code, 1 stock, 2 description, 3 brand,
	 * 4 reference. Any other value sorts by code and matches no product when filter text is given.
	 */
	private int idFiltro = 0;
	/**
	 * 0 means "contains" for every field; otherwise 1, 2 and 3 mean equal, at least and at most
	 * for code and stock, and starts with, ends with and equals for text fields.
	 */
	private int idTpFiltro = 0;
	
    /**
     * These codes are written into the id of the clicked view so the shared listener can tell
     * which price action was chosen.
     */
    public static final int CLICK_UNIDADES = 20;
    public static final int CLICK_UNIDADE1 = 21;
    public static final int CLICK_UNIDADE2 = 22;
    public static final int CLICK_GRADE = 3;
    public static final int CLICK_IMAGE = 23;

	public ProdutosListaAdapter(Context context, List<Produtos> list, View.OnClickListener handler, int idFiltro, int idTpFiltro){
		mContext = context;
		this.idFiltro = idFiltro;
		this.idTpFiltro = idTpFiltro;
		// Collections.sort reorders the caller's own list, so the caller sees the new order too.
		ordenacao(list);
		this.data = list;
		data_exibe = list;
		layoutInflater = LayoutInflater.from(context);
		this.handler = handler;
	}
	
	/**
	 * Neither setter re-sorts or re-filters; the new value applies on the next filter run.
	 */
	public void setIdFiltro(int idFiltro) {
		this.idFiltro = idFiltro;
	}
	
	public void setIdTpFiltro(int idTpFiltro) {
		this.idTpFiltro = idTpFiltro;
	}

	@Override
	public int getCount() {
		return data_exibe.size();
	}

	@Override
	public Object getItem(int position) {
		return data_exibe.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHelper helper;
		// Views are looked up only when a row is inflated; recycled rows get their holder back
		// from the tag stored at the end of this method.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_produto_itens, null);
			helper = new ItemHelper();
			helper.linha = (RelativeLayout )convertView.findViewById(R.id.LayoutLinha);
			helper.lblEstoque = (TextView) convertView.findViewById(R.id.lblEstoque);
			helper.lblMarca = (TextView) convertView.findViewById(R.id.lblMarca);
			helper.lblProduto = (TextView) convertView.findViewById(R.id.lblProduto);
			helper.lblReferencia = (TextView) convertView.findViewById(R.id.lblReferencia);
			
			helper.btnPreco1 = (Button) convertView.findViewById(R.id.btnPreco1);
			helper.btnPreco2 = (Button) convertView.findViewById(R.id.btnPreco2);
			helper.btnHistorico = (Button) convertView.findViewById(R.id.btnHistorico);
			
			helper.imagens = (LinearLayout) convertView.findViewById(R.id.LayoutEspecificoImagens);
			helper.especificacaoGeral = (LinearLayout) convertView.findViewById(R.id.LayoutLinha2);
			helper.especificacao = (LinearLayout) convertView.findViewById(R.id.LayoutItemEspecificacao);
			
			helper.lblUnidade1 = (TextView) convertView.findViewById(R.id.lblEspecificoLabelUnidade1);
			helper.lblUnidade2 = (TextView) convertView.findViewById(R.id.lblEspecificoLabelUnidade2);
			helper.img = (ImageView) convertView.findViewById(R.id.imgProduto);
			helper.lblImg = (TextView) convertView.findViewById(R.id.lblEspecificoImagem);
		}else{
			helper = (ItemHelper)convertView.getTag();
		}

		if (data_exibe != null){
    		if (data_exibe.get(position) != null){
    			
    			final Produtos p = data_exibe.get(position);
    			
    			// The specification area takes the product code as both id and tag, so a click
    			// handler can read which product it belongs to.
    			helper.especificacao.setId(p.idItem);
    			helper.especificacao.setTag(p.idItem);
    			helper.produto = p;
    			
    			// The box figure appears only when a package name exists and qtPorCaixa is
    			// positive, which also keeps the division from running with a zero divisor; for
    			// example, 24 in stock at 12 per box gives 2.
    			helper.lblEstoque.setText("Estoque (" + p.unidade + "): " + p.estoque 
    					+ (p.embalagem.equals("") || p.qtPorCaixa <= 0 ? "" : " - Estoque (" + p.embalagem + "):" + BeeUtils.getTruncValor(p.qtEstoque/p.qtPorCaixa, 2)));
    			helper.lblMarca.setText("Marca: " + p.dsMarca + (p.dsCategoria.equals("") ? "" : " - Categoria: " + p.dsCategoria));
    			helper.lblProduto.setText("Produto: " + p.idItem + " - " + p.dsItem);
    			helper.lblReferencia.setText("Referência: " + p.referencia);
    			
    			helper.btnHistorico.setId(0);
    			
    			// Negative stock draws the stock and product labels in the debtor colour.
    			if (p.qtEstoque < 0){
    				helper.lblEstoque.setTextColor(mContext.getResources().getColor(R.color.corTextoNomeClienteDevedor));
    				helper.lblProduto.setTextColor(mContext.getResources().getColor(R.color.corTextoNomeClienteDevedor));
    			}
    			
				// Id 2 marks the history button for the shared click listener.
				helper.btnHistorico.setId(2);
				helper.btnHistorico.setOnClickListener(this.handler);
				helper.btnHistorico.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.sizeTextButtonRegistroSelecionado));
				helper.btnHistorico.setTextColor(mContext.getResources().getColor(R.color.corTextoBotaoRegistroSelecionado));
				helper.btnHistorico.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_background_registro_selecionado));
    			// Both price slots start hidden and are shown again only by the unit, price or
    			// promotion branches below, so a recycled row cannot keep another product's
    			// prices.
    			helper.lblUnidade1.setVisibility(View.GONE);
    			helper.btnPreco1.setVisibility(View.GONE);
    			// Price buttons are disabled when the product's bolDisabBtn flag is set.
    			helper.btnPreco1.setEnabled(p.bolDisabBtn ? false : true);
    			helper.btnPreco1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.sizeTextButtonRegistroSelecionado));
    			helper.btnPreco1.setTextColor(mContext.getResources().getColor(R.color.corTextoBotaoRegistroSelecionado));
    			helper.btnPreco1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_background_registro_selecionado));
    			helper.btnPreco1.setOnClickListener(this.handler);
    			
    			helper.lblUnidade2.setVisibility(View.GONE);
    			helper.btnPreco2.setVisibility(View.GONE);
    			helper.btnPreco2.setEnabled(p.bolDisabBtn ? false : true);
    			helper.btnPreco2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.sizeTextButtonRegistroSelecionado));
    			helper.btnPreco2.setTextColor(mContext.getResources().getColor(R.color.corTextoBotaoRegistroSelecionado));
    			helper.btnPreco2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_background_registro_selecionado));
    			helper.btnPreco2.setOnClickListener(this.handler);

    			if (p.unidades != null && p.unidades.size() > 0){
    				
    				// With one or two units, each unit gets its own label and price button; a null
    				// entry leaves its slot hidden.
    				if (p.unidades.size() <= 2){
	    				if (p.unidades.get(0) != null){
							helper.lblUnidade1.setText(p.unidades.get(0).dsUnidade);
							helper.btnPreco1.setText("R$ " + BeeUtils.formataNumero(p.unidades.get(0).vlVenda));
			    			helper.lblUnidade1.setVisibility(View.VISIBLE);
			    			helper.btnPreco1.setVisibility(View.VISIBLE);
							helper.btnPreco1.setTag(p.unidades);
			    			helper.btnPreco1.setId(ProdutosListaAdapter.CLICK_UNIDADE1);
	    				}
	    				
	    				if (p.unidades.size() > 1){
		    				if (p.unidades.get(1) != null){
								helper.lblUnidade2.setText(p.unidades.get(1).dsUnidade);
								helper.btnPreco2.setText("R$ " + BeeUtils.formataNumero(p.unidades.get(1).vlVenda));
				    			helper.lblUnidade2.setVisibility(View.VISIBLE);
				    			helper.btnPreco2.setVisibility(View.VISIBLE);
								helper.btnPreco2.setTag(p.unidades);
								helper.btnPreco2.setId(ProdutosListaAdapter.CLICK_UNIDADE2);
			    			}
	    				}
    				}else{
    					// With three or more units, a single chooser button replaces both slots
    					// and is enabled even when bolDisabBtn is set.
    					helper.lblUnidade1.setText("Unidades");
    					helper.btnPreco1.setText("Escolher a Unidade");
    					helper.lblUnidade1.setVisibility(View.VISIBLE);
    					helper.btnPreco1.setVisibility(View.VISIBLE);
    					helper.btnPreco1.setTag(p.unidades);
	    				helper.btnPreco1.setId(ProdutosListaAdapter.CLICK_UNIDADES);
	    				helper.btnPreco1.setEnabled(true);
    				}
    			}else{
	    			// Without a unit list, the base price is shown under the stock unit and the
	    			// promotion price under the package name, each only when above zero.
	    			if (p.vlVenda > 0.0f){
						helper.lblUnidade1.setText(p.unidade);
						helper.btnPreco1.setText(BeeUtils.formataNumero(p.vlVenda));
						helper.lblUnidade1.setVisibility(View.VISIBLE);
						helper.btnPreco1.setVisibility(View.VISIBLE);
						helper.btnPreco1.setId(ProdutosListaAdapter.CLICK_UNIDADE1);
						helper.btnPreco1.setTag(p.unidades);
	    			}

	    			if (p.vlPromocao > 0.0f){
						helper.lblUnidade2.setText(p.embalagem);
						helper.btnPreco2.setText(BeeUtils.formataNumero(p.vlPromocao));
						helper.lblUnidade2.setVisibility(View.VISIBLE);
						helper.btnPreco2.setVisibility(View.VISIBLE);
						helper.btnPreco2.setId(ProdutosListaAdapter.CLICK_UNIDADE2);
						helper.btnPreco2.setTag(p.unidades);
	    			}
    			}
    			
    			// Grade products turn the first button into a grade picker, which overrides its
    			// text, click code and enabled state from the branches above.
    			if (p.bolGrade){
					helper.btnPreco1.setText("Grades");
					helper.btnPreco1.setId(ProdutosListaAdapter.CLICK_GRADE);
					helper.btnPreco1.setEnabled(true);
					helper.lblUnidade1.setText("Grades");
    			}
    			
    			// The image area is hidden first so a recycled row shows no picture until the
    			// background load for this product finishes.
    			helper.imagens.setVisibility(View.GONE);
    			helper.lblImg.setVisibility(View.GONE);
    			// The product code in the tag lets LoadImagensTask check that this view still
    			// shows the same product.
    			helper.img.setTag(p.idItem);
    			if (p.bolImg){
    				helper.img.setId(ProdutosListaAdapter.CLICK_IMAGE);
    				helper.img.setOnClickListener(handler);
    				
    				new LoadImagensTask(helper.img, helper.lblImg, helper.imagens, p).execute(); 				
    			}
			}
		}
		
		helper.position = position;
		
		// Rows at positions 0, 2, 4 and so on get one background colour and odd positions the
		// other.
		if (position % 2 == 0)
			helper.linha.setBackgroundColor(mContext.getResources().getColor(R.color.corLinhaListaRegistroImpar));
		else
			helper.linha.setBackgroundColor(mContext.getResources().getColor(R.color.corLinhaListaRegistroPar));
		
		convertView.setTag(helper);
		// Id 1 marks a click on the row itself; the listener can read the bound product and
		// position from the tag.
		convertView.setId(1);
		convertView.setOnClickListener(this.handler);
		return convertView;
	}

	/**
	 * Holds the views of one inflated row together with the product and position it last
	 * displayed.
	 */
	public class ItemHelper implements Serializable{
		private static final long serialVersionUID = 1L;
		public RelativeLayout linha;
		public TextView lblEstoque;
		public TextView lblMarca;
		public TextView lblProduto;
		public TextView lblReferencia;
		public Button btnPreco1;
		public Button btnPreco2;
		public Button btnHistorico;
		public LinearLayout imagens;
		public ImageView img;
		public LinearLayout especificacao;
		public LinearLayout especificacaoGeral;
		public TextView lblUnidade1;
		public TextView lblUnidade2;
		public TextView lblImg;
		public Produtos produto;
		
		public int position;
		
		public ItemHelper(){}
	}
	
	/**
	 * A new Filter is created on each call; performFiltering runs on a background thread and
	 * publishResults on the UI thread, as the Android Filter class does.
	 */
	public Filter getFilter() {
		return new Filter() {
			
		    @SuppressWarnings("unchecked")
		    @Override
		    protected void publishResults(CharSequence constraint, FilterResults results) {
		    	// The result list becomes the shown list and is sorted by the current idFiltro
		    	// before the list view is notified.
		    	data_exibe = (List<Produtos>) results.values;
		    	ordenacao(data_exibe);
		    	notifyDataSetChanged();
		    }

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
		        FilterResults results = new FilterResults();
		        
			    // Empty or null text restores the full list object itself, without applying the
			    // stock check below.
			    if (constraint == null || constraint.length() == 0) {
			        results.count = data.size();
			        results.values = data;
			    }
			    else {
			    	List<Produtos> lista = new ArrayList<Produtos>();
			    	for (int i = 0; i < data.size(); i++) {
			    		
			    		Produtos produto = data.get(i);
			    		// When the stored default for "ProdutosLista"/"btnEstoque" is "1",
			    		// products with zero or negative stock are skipped before any comparison.
			    		if (BeeUtils.getPadrao("ProdutosLista", "btnEstoque").equals("1"))
			    			if (produto.qtEstoque <= 0)
			    				continue;
			    		
			    		// Text comparisons ignore case because both the filter and the chosen
			    		// field are lowercased.
			    		String filtro = constraint.toString().toLowerCase();
			    		
			    		// idFiltro: 0 código, 1 estoque, 2 descrição, 3 marca, 4 referência
			    		String nome = "";
				    	if (ProdutosListaAdapter.this.idFiltro == 0)
				    		nome = String.valueOf(produto.idItem);
				    	
				    	if (ProdutosListaAdapter.this.idFiltro == 1)
				    		nome = String.valueOf(produto.qtEstoque);
				    	
				    	if (ProdutosListaAdapter.this.idFiltro == 2)
				    		nome = produto.dsItem.toLowerCase();
				    	
				    	if (ProdutosListaAdapter.this.idFiltro == 3)
				    		nome = produto.dsMarca.toLowerCase();
				    	
				    	if (ProdutosListaAdapter.this.idFiltro == 4)
				    		nome = produto.referencia.toLowerCase();
				    	
				    	// Contenha
				    	if (ProdutosListaAdapter.this.idTpFiltro == 0){
				    		if (nome.contains(filtro))
				    			lista.add(produto);
				    	// Tipo número: 1 igual, 2 maior ou igual, 3 menor ou igual
				    	}else if (ProdutosListaAdapter.this.idFiltro == 0){
				    		// The code modes compare whole numbers, so a filter of 100 with mode 2
				    		// keeps codes 100 and above.
				    		if (!BeeUtils.verificaSeInteiro(constraint.toString()))
				    			continue;
				    		int valor = Integer.valueOf(constraint.toString());
				    		if (ProdutosListaAdapter.this.idTpFiltro == 1){
					    		// Numeric comparisons parse the constraint as an integer; text
					    		// that is not a whole number matches no product.
					    		if (produto.idItem == valor)
					    			lista.add(produto);
				    		}else if (ProdutosListaAdapter.this.idTpFiltro == 2){
				    			if (produto.idItem >= valor)
					    			lista.add(produto);
				    		}else if (ProdutosListaAdapter.this.idTpFiltro == 3){
				    			if (produto.idItem <= valor)
					    			lista.add(produto);
				    		}
				    	}else if (ProdutosListaAdapter.this.idFiltro == 1){
				    		if (ProdutosListaAdapter.this.idTpFiltro == 1){
					    		if (Integer.valueOf(produto.estoque).equals(Integer.valueOf(constraint.toString())))
					    			lista.add(produto);
				    		}else if (ProdutosListaAdapter.this.idTpFiltro == 2){
				    			if (Integer.valueOf(produto.estoque) >= Integer.valueOf(constraint.toString()))
					    			lista.add(produto);
				    		}else if (ProdutosListaAdapter.this.idTpFiltro == 3){
				    			if (Integer.valueOf(produto.estoque) <= Integer.valueOf(constraint.toString()))
					    			lista.add(produto);
				    		}
				    	// Tipo string: 1 inicie, 2 termine, 3 exatamente
				    	}else if (ProdutosListaAdapter.this.idFiltro > 1){
				    		if (ProdutosListaAdapter.this.idTpFiltro == 1){
				    			if (nome.startsWith(filtro))
					    			lista.add(produto);
				    		}else if (ProdutosListaAdapter.this.idTpFiltro == 2){
				    			if (nome.endsWith(filtro))
					    			lista.add(produto);
				    		}else if (ProdutosListaAdapter.this.idTpFiltro == 3){
				    			if (nome.equals(filtro))
					    			lista.add(produto);
				    		}
				    	}				    	
			    	}
			        // The count reports how many products matched; publishResults uses only the
			        // values.
			        results.count = lista.size();
			        results.values = lista;
			    }
			    return results;
			}
		};
	}

	/**
	 * Sorts in place in ascending order using the key chosen by idFiltro; text keys use
	 * String.compareTo, so the order is case-sensitive.
	 */
	private void ordenacao(List<Produtos> list) {
		Collections.sort(list, new Comparator<Produtos>() {
		    public int compare(Produtos p, Produtos p2) {
		    	if (idFiltro == 0)
		    		return Integer.valueOf(p.idItem).compareTo(Integer.valueOf(p2.idItem));
		    	if (idFiltro == 1)
		    		return Float.valueOf(p.qtEstoque).compareTo(Float.valueOf(p2.qtEstoque));
		    	if (idFiltro == 2)
		    		return p.dsItem.compareTo(p2.dsItem);
		    	if (idFiltro == 3)
		    		return p.dsMarca.compareTo(p2.dsMarca);
		    	if (idFiltro == 4)
		    		return p.referencia.compareTo(p2.referencia);
		    	return Integer.valueOf(p.idItem).compareTo(Integer.valueOf(p2.idItem));
		    }
		});
	}

	/**
	 * Loads a product's bitmaps on a background thread and shows the first one in the row it was
	 * started for.
	 */
	private static class LoadImagensTask extends AsyncTask<Void, Void, List<Bitmap>> {
    
        private final ImageView img;
        private final TextView lblImg;
        private final LinearLayout imagens;
        private final Produtos objectItem;
        
        private LoadImagensTask(ImageView img, TextView lblImg, LinearLayout imagens, Produtos objectItem) {
            this.img = img;
            this.lblImg = lblImg;
            this.imagens = imagens;
            this.objectItem = objectItem;
        }

        @Override
        protected List<Bitmap> doInBackground(Void... unused) {
        	// Runs off the UI thread, so getImagens may do slow work without blocking the list.
        	return this.objectItem.getImagens();
        }

        @Override
        protected void onPostExecute(List<Bitmap> imgs) {
        	// A null result leaves the image area hidden.
        	if (imgs != null){
        		// Only applies if the view was not recycled for another product
        		if (objectItem.idItem == Integer.valueOf(img.getTag().toString())){
		            this.lblImg.setVisibility(View.VISIBLE);
		            this.imagens.setVisibility(View.VISIBLE);
		            // Only the first bitmap is shown even when the product has several.
		            this.img.setImageBitmap(imgs.get(0));
        		}
        	}
        }
    }
}
