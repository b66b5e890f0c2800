/*
 * Shows, for one month and year, each group's target (meta) and achieved (atingido) figures read
 * from the REL_GRUPO_META table, with a grand total of each value column at the bottom.
 * onActivityCreated reads the month, year and config from the fragment arguments, opens the
 * databases and looks up the template views in the inflated layout, then calls ListaCliente.
 * ListaCliente clears the rows it added before, then for every cursor row builds an ItemHeader and
 * an Item by copying the templates' properties. It fills them with formatted numbers, appends them
 * to the content panel and adds each row's values to the two totals. The template views stay in
 * the layout, and the one with id LayoutItem is kept when rows are cleared.
 */
package bee.mobile.form.lista;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose many view fields are templates found once in onActivityCreated; ListaCliente
 * reads their properties to build new rows and never adds the templates themselves again.
 */
public class GruposForm extends BeeFragment {

	/**
	 * One header is appended here for each cursor row read by ListaCliente.
	 */
	private List<ItemHeader> itemHeaders = new ArrayList<ItemHeader>();
	/**
	 * One Item per cursor row; the list is emptied at the start of every ListaCliente run.
	 */
	private List<Item> items = new ArrayList<Item>();
	/**
	 * Month and year come from the "MES" and "ANO" arguments and are concatenated unquoted into
	 * the WHERE clause, so they are expected to hold numeric text.
	 */
	String cMes, cAno;
	Context cnt;
	xConfig xconfig;
	String cTipoImpressora;
	/**
	 * db_r3Att (the user database) is the one ListaCliente queries.
	 */
	SQLiteDatabase db_r3,db_r3Att;
	String cCodigoPedido;
	
	/**
	 * pnlContent receives the generated rows; pnlItem is the row template with id LayoutItem, the
	 * child kept when rows are cleared.
	 */
	LinearLayout pnlContent = null;
	LinearLayout pnlItem = null;
	
	/**
	 * Template for the description strip; its labels supply the text, layout params, colors,
	 * padding and gravity of each row's first strip.
	 */
	LinearLayout pnlDescricao = null;
	TextView lblIndice = null;
		TextView lblValor = null;
		TextView lblKg = null;
		TextView lblTroca = null;
		TextView lblPreco = null;
	
	/**
	 * Template for the target strip, whose value labels are overwritten per row with META_*
	 * columns.
	 */
	LinearLayout pnlMeta = null;
	TextView lblMeta = null;
		TextView lblValorMeta = null;
		TextView lblKgMeta = null;
		TextView lblTrocaMeta = null;
		TextView lblPrecoMeta = null;

	/**
	 * Template for the achieved strip, whose value labels are overwritten per row with ATINGIDO_*
	 * columns.
	 */
	LinearLayout pnlAtingido = null;
	TextView lblAtingido = null;
		TextView lblValorAtingido = null;
		TextView lblKgAtingido = null;
		TextView lblTrocaAtingido = null;
		TextView lblPrecoAtingido = null;
		
	/**
	 * Labels for the sums of META_VALOR and ATINGIDO_VALOR over all rows.
	 */
	TextView lblTotalMetaValor = null;
	TextView lblTotalAtingidoValor = null;
	
		
	/**
	 * Scrolled back to the top after every rebuild.
	 */
	ScrollView ScrollContent = null;
	/**
	 * Template for the group header placed above each row.
	 */
	LinearLayout pnlItemHeader = null;
	TextView lblGrupo = null;
	
	/**
	 * A header row holding only the group label; the panel and label are new views styled after
	 * the templates.
	 */
	public class ItemHeader{
		private LinearLayout pnlItemHeader;
		private TextView lblGrupo;
		
		/**
		 * The label must be added to the new panel here, otherwise the header panel would be shown
		 * empty.
		 */
		public ItemHeader(LinearLayout modelPnlItemHeader,
				TextView modelLblGrupo){
			
			this.clone(modelPnlItemHeader,modelLblGrupo);
			this.pnlItemHeader.addView(this.lblGrupo);	
		}
		
		/**
		 * Copies layout params, orientation and padding from the template panel, but the
		 * background color and a minimum height of 20 are fixed here. The label copies the
		 * template's text, colors and typeface; its text is replaced with DS_GRUPO by
		 * ListaCliente. The same LayoutParams object the template uses is passed in, so copies
		 * share it with the template. getActivity() must be non-null, so this only works while the
		 * fragment is attached.
		 */
		public void clone(LinearLayout modelPnlItemHeader,
			TextView modelLblGrupo){
	
			this.pnlItemHeader = new LinearLayout(getActivity());
			this.pnlItemHeader.setLayoutParams(modelPnlItemHeader.getLayoutParams());
			this.pnlItemHeader.setBackgroundColor(getResources().getColor(R.color.corFundoConteudo));
			this.pnlItemHeader.setVisibility(LinearLayout.VISIBLE);
			this.pnlItemHeader.setMinimumHeight(20);
			this.pnlItemHeader.setOrientation(modelPnlItemHeader.getOrientation());
			this.pnlItemHeader.setPadding(modelPnlItemHeader.getPaddingLeft(),modelPnlItemHeader.getPaddingTop(),
								   modelPnlItemHeader.getPaddingRight(),modelPnlItemHeader.getPaddingBottom());
			
			this.lblGrupo = new TextView(getActivity());
			this.lblGrupo.setText(modelLblGrupo.getText());
			this.lblGrupo.setLayoutParams(modelLblGrupo.getLayoutParams());
			this.lblGrupo.setTextColor(modelLblGrupo.getTextColors());
			this.lblGrupo.setTypeface(modelLblGrupo.getTypeface());
		    
		}
	}
	
	/**
	 * One data row: a panel holding three strips (description, target, achieved), each holding
	 * five labels.
	 */
	public class Item{
		private LinearLayout pnlItem = null;
		
		private LinearLayout pnlDescricao = null;
		private TextView lblIndice = null;
			private TextView lblValor = null;
			private TextView lblKg = null;
			private TextView lblTroca = null;
			private TextView lblPreco = null;
		
		private LinearLayout pnlMeta = null;
		private TextView lblMeta = null;
			private TextView lblValorMeta = null;
			private TextView lblKgMeta = null;
			private TextView lblTrocaMeta = null;
			private TextView lblPrecoMeta = null;

		private LinearLayout pnlAtingido = null;
		private TextView lblAtingido = null;
			private TextView lblValorAtingido = null;
			private TextView lblKgAtingido = null;
			private TextView lblTrocaAtingido = null;
			private TextView lblPrecoAtingido = null;
		
		
	
		/**
		 * After cloning, labels are added in the order indice, valor, kg, troca, preco in every
		 * strip; this addView order, not the creation order in clone, sets the column positions.
		 * Keeping the same order in all three strips keeps the columns aligned.
		 */
		public Item(LinearLayout modelPnlItem, LinearLayout modelPnlDescricao, TextView modelIndice, TextView modelValor, 
				TextView modelKg, TextView modelTroca, TextView modelPreco, LinearLayout modelPnlMeta,
				TextView modelMeta, TextView modelValorMeta, TextView modelKgMeta, TextView modelTrocaMeta, TextView modelPrecoMeta,
				LinearLayout modelPnlAtingido, TextView modelAtingido, TextView modelValorAtingido,  
				TextView modelKgAtingido, TextView modelTrocaAtingido, TextView modelPrecoAtingido){
			
			this.clone(modelPnlItem,modelPnlDescricao,modelIndice,modelValor,modelKg,modelTroca,modelPreco,
					modelPnlMeta,modelMeta,modelValorMeta,modelKgMeta,modelTrocaMeta,modelPrecoMeta,
					modelPnlAtingido,modelAtingido,modelValorAtingido,modelKgAtingido,modelTrocaAtingido,modelPrecoAtingido);
			
			//inclui o htl com os dados do produto
			this.pnlDescricao.addView(this.lblIndice);
			this.pnlDescricao.addView(this.lblValor);
			this.pnlDescricao.addView(this.lblKg);
			this.pnlDescricao.addView(this.lblTroca);
			this.pnlDescricao.addView(this.lblPreco);
			this.pnlItem.addView(this.pnlDescricao);
			
			//inclui no meta
			this.pnlMeta.addView(this.lblMeta);	
			this.pnlMeta.addView(this.lblValorMeta);	
			this.pnlMeta.addView(this.lblKgMeta);	
			this.pnlMeta.addView(this.lblTrocaMeta);	
			this.pnlMeta.addView(this.lblPrecoMeta);	
			this.pnlItem.addView(this.pnlMeta);
			
			//inclui no atingido
			this.pnlAtingido.addView(this.lblAtingido);	
			this.pnlAtingido.addView(this.lblValorAtingido);	
			this.pnlAtingido.addView(this.lblKgAtingido);	
			this.pnlAtingido.addView(this.lblTrocaAtingido);	
			this.pnlAtingido.addView(this.lblPrecoAtingido);	
			this.pnlItem.addView(this.pnlAtingido);		
		}
		
		/**
		 * Creates every view anew from the matching template, copying text, layout params, text
		 * colors, padding and gravity. Typeface is not copied, unlike in ItemHeader. The outer
		 * panel gets the corFundoConteudo background and a minimum height of 65, and the
		 * description strip gets corFundoColuna.
		 */
		public void clone(LinearLayout modelPnlItem, LinearLayout modelPnlDescricao, TextView modelIndice, TextView modelValor, 
				TextView modelKg, TextView modelTroca, TextView modelPreco, LinearLayout modelPnlMeta,
				TextView modelMeta, TextView modelValorMeta, TextView modelKgMeta, TextView modelTrocaMeta, TextView modelPrecoMeta,
				LinearLayout modelPnlAtingido, TextView modelAtingido, TextView modelValorAtingido,  
				TextView modelKgAtingido, TextView modelTrocaAtingido, TextView modelPrecoAtingido){
			
				this.pnlItem = new LinearLayout(getActivity());
				this.pnlItem.setLayoutParams(modelPnlItem.getLayoutParams());
				this.pnlItem.setOrientation(modelPnlItem.getOrientation());
				this.pnlItem.setBackgroundColor(getResources().getColor(R.color.corFundoConteudo));
				this.pnlItem.setVisibility(LinearLayout.VISIBLE);
				this.pnlItem.setMinimumHeight(65);
				this.pnlItem.setPadding(modelPnlItem.getPaddingLeft(),modelPnlItem.getPaddingTop(),
								   modelPnlItem.getPaddingRight(),modelPnlItem.getPaddingBottom());
			
		    	// Only this strip gets the column background color; the target and achieved strips
		    	// keep the default background.
		    	this.pnlDescricao = new LinearLayout(getActivity());
		    	this.pnlDescricao.setLayoutParams(modelPnlDescricao.getLayoutParams());
			    this.pnlDescricao.setBackgroundColor(getResources().getColor(R.color.corFundoColuna));
			    this.pnlDescricao.setPadding(modelPnlDescricao.getPaddingLeft(),modelPnlDescricao.getPaddingTop(),
								   modelPnlDescricao.getPaddingRight(),modelPnlDescricao.getPaddingBottom());
			    this.pnlDescricao.setOrientation(modelPnlDescricao.getOrientation());

			    
			    this.lblIndice = new TextView(getActivity());
			    this.lblIndice.setText(modelIndice.getText());
			    this.lblIndice.setLayoutParams(modelIndice.getLayoutParams());
			    this.lblIndice.setTextColor(modelIndice.getTextColors());
			    this.lblIndice.setPadding(modelIndice.getPaddingLeft(),modelIndice.getPaddingTop(),
			   				   modelIndice.getPaddingRight(),modelIndice.getPaddingBottom());
			    this.lblIndice.setGravity(modelIndice.getGravity());
			   
			    this.lblValor = new TextView(getActivity());
			    this.lblValor.setText(modelValor.getText());
			    this.lblValor.setLayoutParams(modelValor.getLayoutParams());
			    this.lblValor.setTextColor(modelValor.getTextColors());
			    this.lblValor.setPadding(modelValor.getPaddingLeft(),modelValor.getPaddingTop(),
			   				   modelValor.getPaddingRight(),modelValor.getPaddingBottom());
			    this.lblValor.setGravity(modelValor.getGravity());
			    
			    this.lblKg = new TextView(getActivity());
			    this.lblKg.setText(modelKg.getText());
			    this.lblKg.setLayoutParams(modelKg.getLayoutParams());
			    this.lblKg.setTextColor(modelKg.getTextColors());
			    this.lblKg.setPadding(modelKg.getPaddingLeft(),modelKg.getPaddingTop(),
			   				   modelKg.getPaddingRight(),modelKg.getPaddingBottom());
			    this.lblKg.setGravity(modelKg.getGravity());
			    
			    
			    this.lblTroca = new TextView(getActivity());
			    this.lblTroca.setText(modelTroca.getText());
			    this.lblTroca.setLayoutParams(modelTroca.getLayoutParams());
			    this.lblTroca.setTextColor(modelTroca.getTextColors());
			    this.lblTroca.setPadding(modelTroca.getPaddingLeft(),modelTroca.getPaddingTop(),
			   				   modelTroca.getPaddingRight(),modelTroca.getPaddingBottom());
			    this.lblTroca.setGravity(modelTroca.getGravity());
			    
			    
			    this.lblPreco = new TextView(getActivity());
			    this.lblPreco.setText(modelPreco.getText());
			    this.lblPreco.setLayoutParams(modelPreco.getLayoutParams());
			    this.lblPreco.setTextColor(modelPreco.getTextColors());
			    this.lblPreco.setPadding(modelPreco.getPaddingLeft(),modelPreco.getPaddingTop(),
			   				   modelPreco.getPaddingRight(),modelPreco.getPaddingBottom());
			    this.lblPreco.setGravity(modelPreco.getGravity());
		
			 //pnlMeta
			    this.pnlMeta = new LinearLayout(getActivity());
				this.pnlMeta.setLayoutParams(modelPnlMeta.getLayoutParams());
				this.pnlMeta.setPadding(modelPnlMeta.getPaddingLeft(),modelPnlMeta.getPaddingTop(),
								   modelPnlMeta.getPaddingRight(),modelPnlMeta.getPaddingBottom());
				this.pnlMeta.setOrientation(modelPnlMeta.getOrientation());

				//meta
				this.lblMeta = new TextView(getActivity());
				this.lblMeta.setText(modelMeta.getText());
			    this.lblMeta.setLayoutParams(modelMeta.getLayoutParams());
			    this.lblMeta.setTextColor(modelMeta.getTextColors());
			    this.lblMeta.setPadding(modelMeta.getPaddingLeft(),modelMeta.getPaddingTop(),
			   				   modelMeta.getPaddingRight(),modelMeta.getPaddingBottom());
			    this.lblMeta.setGravity(modelMeta.getGravity());
			    
				//metaKg
				this.lblKgMeta = new TextView(getActivity());
				this.lblKgMeta.setText(modelKgMeta.getText());
			    this.lblKgMeta.setLayoutParams(modelKgMeta.getLayoutParams());
			    this.lblKgMeta.setTextColor(modelKgMeta.getTextColors());
			    this.lblKgMeta.setPadding(modelKgMeta.getPaddingLeft(),modelKgMeta.getPaddingTop(),
			   				   modelKgMeta.getPaddingRight(),modelKgMeta.getPaddingBottom());
			    this.lblKgMeta.setGravity(modelKgMeta.getGravity());
				
				//metavalor
				this.lblValorMeta = new TextView(getActivity());
				this.lblValorMeta.setText(modelValorMeta.getText());
			    this.lblValorMeta.setLayoutParams(modelValorMeta.getLayoutParams());
			    this.lblValorMeta.setTextColor(modelValorMeta.getTextColors());
			    this.lblValorMeta.setPadding(modelValorMeta.getPaddingLeft(),modelValorMeta.getPaddingTop(),
			   				   modelValorMeta.getPaddingRight(),modelValorMeta.getPaddingBottom());
			    this.lblValorMeta.setGravity(modelValorMeta.getGravity());
			    
				//metaTroca
				this.lblTrocaMeta = new TextView(getActivity());
				this.lblTrocaMeta.setText(modelTrocaMeta.getText());
			    this.lblTrocaMeta.setLayoutParams(modelTrocaMeta.getLayoutParams());
			    this.lblTrocaMeta.setTextColor(modelTrocaMeta.getTextColors());
			    this.lblTrocaMeta.setPadding(modelTrocaMeta.getPaddingLeft(),modelTrocaMeta.getPaddingTop(),
			   				   modelTrocaMeta.getPaddingRight(),modelTrocaMeta.getPaddingBottom());
			    this.lblTrocaMeta.setGravity(modelTrocaMeta.getGravity());
			    
				//metaPreco
				this.lblPrecoMeta = new TextView(getActivity());
				this.lblPrecoMeta.setText(modelPrecoMeta.getText());
			    this.lblPrecoMeta.setLayoutParams(modelPrecoMeta.getLayoutParams());
			    this.lblPrecoMeta.setTextColor(modelPrecoMeta.getTextColors());
			    this.lblPrecoMeta.setPadding(modelPrecoMeta.getPaddingLeft(),modelPrecoMeta.getPaddingTop(),
			   				   modelPrecoMeta.getPaddingRight(),modelPrecoMeta.getPaddingBottom());
			    this.lblPrecoMeta.setGravity(modelPrecoMeta.getGravity());
			
			    
			  //pnlAtingido 
			    this.pnlAtingido = new LinearLayout(getActivity());
			    this.pnlAtingido.setLayoutParams(modelPnlAtingido.getLayoutParams());
			    this.pnlAtingido.setPadding(modelPnlAtingido.getPaddingLeft(),modelPnlAtingido.getPaddingTop(),
										   modelPnlAtingido.getPaddingRight(),modelPnlAtingido.getPaddingBottom());
				
				
				//atingido
				this.lblAtingido = new TextView(getActivity());
				this.lblAtingido.setText(modelAtingido.getText());
			    this.lblAtingido.setLayoutParams(modelAtingido.getLayoutParams());
			    this.lblAtingido.setTextColor(modelAtingido.getTextColors());
			    this.lblAtingido.setPadding(modelAtingido.getPaddingLeft(),modelAtingido.getPaddingTop(),
			   				   modelAtingido.getPaddingRight(),modelAtingido.getPaddingBottom());
			    this.lblAtingido.setGravity(modelAtingido.getGravity());
			    
				//atingidoValor
				this.lblValorAtingido = new TextView(getActivity());
				this.lblValorAtingido.setText(modelValorAtingido.getText());
			    this.lblValorAtingido.setLayoutParams(modelValorAtingido.getLayoutParams());
			    this.lblValorAtingido.setTextColor(modelValorAtingido.getTextColors());
			    this.lblValorAtingido.setPadding(modelValorAtingido.getPaddingLeft(),modelValorAtingido.getPaddingTop(),
			   				   modelValorAtingido.getPaddingRight(),modelValorAtingido.getPaddingBottom());
			    this.lblValorAtingido.setGravity(modelValorAtingido.getGravity());
			    
				//atingidoKg
				this.lblKgAtingido = new TextView(getActivity());
				this.lblKgAtingido.setText(modelKgAtingido.getText());
			    this.lblKgAtingido.setLayoutParams(modelKgAtingido.getLayoutParams());
			    this.lblKgAtingido.setTextColor(modelKgAtingido.getTextColors());
			    this.lblKgAtingido.setPadding(modelKgAtingido.getPaddingLeft(),modelKgAtingido.getPaddingTop(),
			   				   modelKgAtingido.getPaddingRight(),modelKgAtingido.getPaddingBottom());
			    this.lblKgAtingido.setGravity(modelKgAtingido.getGravity());
			    
				//atingidoTroca
				this.lblTrocaAtingido = new TextView(getActivity());
				this.lblTrocaAtingido.setText(modelTrocaAtingido.getText());
			    this.lblTrocaAtingido.setLayoutParams(modelTrocaAtingido.getLayoutParams());
			    this.lblTrocaAtingido.setTextColor(modelTrocaAtingido.getTextColors());
			    this.lblTrocaAtingido.setPadding(modelTrocaAtingido.getPaddingLeft(),modelTrocaAtingido.getPaddingTop(),
			   				   modelTrocaAtingido.getPaddingRight(),modelTrocaAtingido.getPaddingBottom());
			    this.lblTrocaAtingido.setGravity(modelTrocaAtingido.getGravity());
			    
				//atingidoPreco
				this.lblPrecoAtingido = new TextView(getActivity());
				this.lblPrecoAtingido.setText(modelPrecoAtingido.getText());
			    this.lblPrecoAtingido.setLayoutParams(modelPrecoAtingido.getLayoutParams());
			    this.lblPrecoAtingido.setTextColor(modelPrecoAtingido.getTextColors());
			    this.lblPrecoAtingido.setPadding(modelPrecoAtingido.getPaddingLeft(),modelPrecoAtingido.getPaddingTop(),
			   				   modelPrecoAtingido.getPaddingRight(),modelPrecoAtingido.getPaddingBottom());
			    this.lblPrecoAtingido.setGravity(modelPrecoAtingido.getGravity());
   	
		}
	}
	
	/**
	 * Rebuilds the whole list from the database. Any exception is caught, shown in a dialog titled
	 * "SQL ERR" and saved through util's SaveErrMensagem; the method then returns, leaving any
	 * rows already added on screen.
	 */
	public void ListaCliente(){
		StringBuilder query = null;
	    StringBuilder mensagem = null;
	    
		try {
			
			//remove os objtos
			//limpa a lista
			List<View> listRemove = new ArrayList<View>();

			//adiciona os objetos para variavel
			for(int i =0;i < this.pnlContent.getChildCount();i++){
				View childView = this.pnlContent.getChildAt(i);
				if ((childView != null) && (childView instanceof LinearLayout)){
					// Only LinearLayout children are removed, and the template with id LayoutItem
					// is kept because later rows are copied from it; other view types stay.
					if (childView.getId() != (R.id.LayoutItem))
						listRemove.add((LinearLayout)childView);
				}
			}
			//excui no content
			for(View removeview:listRemove){
				this.pnlContent.removeView(removeview);
			}
			//limpa o array
			this.items.removeAll(items);
			
			//Cria LISTA DOS GRUPOS DA META ATINGIDA
			float metaValorTotal = 0;
			float atingidoValorTotal = 0;
			
			query = new StringBuilder();
			// Selects every group row for the chosen month and year from the user database.
			query.append("select * from REL_GRUPO_META where NR_MES=" + this.cMes + " and NR_ANO=" + this.cAno);
			Cursor cursor = this.db_r3Att.rawQuery(query.toString() , null);
			// On an empty result moveToFirst finds no row and isAfterLast is true, so the loop
			// runs zero times and both totals show zero formatted.
			cursor.moveToFirst();
			
			while( !cursor.isAfterLast() ){
				// Local aliases of the template fields; the Item constructor only reads their
				// properties, so each iteration builds a fresh, independent set of views.
				LinearLayout pnlItem = this.pnlItem;
					LinearLayout pnlDescricao = this.pnlDescricao;
						TextView lblIndice = this.lblIndice;
						TextView lblValor = this.lblValor;
						TextView lblKg = this.lblKg;
						TextView lblTroca = this.lblTroca;
						TextView lblPreco = this.lblPreco;
				LinearLayout pnlMeta = this.pnlMeta;
					TextView lblMeta = this.lblMeta;
					TextView lblValorMeta = this.lblValorMeta;
					TextView lblKgMeta = this.lblKgMeta;
					TextView lblTrocaMeta = this.lblTrocaMeta;
					TextView lblPrecoMeta = this.lblPrecoMeta;
				LinearLayout pnlAtingido = this.pnlAtingido;
					TextView lblAtingido = this.lblAtingido;
					TextView lblValorAtingido = this.lblValorAtingido;
					TextView lblKgAtingido = this.lblKgAtingido;
					TextView lblTrocaAtingido = this.lblTrocaAtingido;
					TextView lblPrecoAtingido = this.lblPrecoAtingido;
				
				Item item = new Item(pnlItem,pnlDescricao,lblIndice,lblValor,lblKg,lblTroca,lblPreco,
									 pnlMeta,lblMeta,lblValorMeta,lblKgMeta,lblTrocaMeta,lblPrecoMeta,
									 pnlAtingido,lblAtingido,lblValorAtingido,lblKgAtingido,lblTrocaAtingido,lblPrecoAtingido
									 );
				
				this.items.add(item);
				
				
				//Cria o cabecalho
				LinearLayout pnlItemHeader = this.pnlItemHeader;
					TextView lblGrupo = this.lblGrupo;
				
				// A new header per row, so every group gets its own header directly above its
				// figures.
				ItemHeader itemHeader = new ItemHeader(pnlItemHeader,lblGrupo);
				this.itemHeaders.add(itemHeader);
				
				//setando valor do cabecalho
				itemHeader.lblGrupo.setText(cursor.getString(cursor.getColumnIndex("DS_GRUPO")));
				
				//Seta os valores
				item.lblValorMeta.setText(BeeUtils.formataNumero(cursor.getFloat(cursor.getColumnIndex("META_VALOR"))));
				item.lblKgMeta.setText(BeeUtils.formataNumero(cursor.getFloat(cursor.getColumnIndex("META_KG"))));
				item.lblTrocaMeta.setText(BeeUtils.formataNumero(cursor.getFloat(cursor.getColumnIndex("META_TROCA"))) + "%");
				item.lblPrecoMeta.setText(BeeUtils.formataNumero(cursor.getFloat(cursor.getColumnIndex("META_PRECO"))));
				// Only the value column is totalled; kg, troca and preco have no totals.
				metaValorTotal = metaValorTotal+cursor.getFloat(cursor.getColumnIndex("META_VALOR"));
				
				item.lblValorAtingido.setText(BeeUtils.formataNumero(cursor.getFloat(cursor.getColumnIndex("ATINGIDO_VALOR"))));
				item.lblKgAtingido.setText(BeeUtils.formataNumero(cursor.getFloat(cursor.getColumnIndex("ATINGIDO_KG"))));
				item.lblTrocaAtingido.setText(BeeUtils.formataNumero(cursor.getFloat(cursor.getColumnIndex("ATINGIDO_TROCA"))) + "%");
				item.lblPrecoAtingido.setText(BeeUtils.formataNumero(cursor.getFloat(cursor.getColumnIndex("ATINGIDO_PRECO"))));
				atingidoValorTotal = atingidoValorTotal + cursor.getFloat(cursor.getColumnIndex("ATINGIDO_VALOR"));

				//adiciona no objeto principal
				pnlContent.addView(itemHeader.pnlItemHeader);
				pnlContent.addView(item.pnlItem);
				
				// Advancing is the only way the loop ends, once the cursor passes the last row.
				cursor.moveToNext();
			}
			// Releases the cursor after the last row is read.
			cursor.close();
			
			// Totals are written after the loop, once every row has been summed.
			lblTotalMetaValor.setText(BeeUtils.formataNumero(metaValorTotal));
			lblTotalAtingidoValor.setText(BeeUtils.formataNumero(atingidoValorTotal));
			
			//retorna o focu para cima
			this.ScrollContent.fullScroll(View.FOCUS_UP);
			
			
		} catch (Exception e) {
	      // The error text combines a fixed prefix with the exception message, and the same text
	      // is both shown and saved.
	      mensagem = new StringBuilder();
	      mensagem.append("*** MENSAGEM DE ERRO *** "+e.getMessage());
	      util mens = new util();
		  mens.showmessage(getActivity(),"SQL ERR",mensagem.toString());
		  mens.SaveErrMensagem(mensagem.toString());
		 
	      return;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.activity_gruposform, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// BeeFragment sets the screen title "Lista de Grupos" and the back-arrow menu type.
		super.onActivityCreated(savedInstanceState, "Lista de Grupos", "", 0, MainActivity.TIPO_MENU.MENU_BACK);
		
		cnt = this.getActivity();
		// The arguments Bundle is expected to carry "CONFIG" (a serialized xConfig), "MES" and
		// "ANO".
		Bundle b = getArguments();
		xconfig = (xConfig) b.getSerializable("CONFIG");
		this.cMes = b.getString("MES");
		this.cAno = b.getString("ANO");
		
		//inicializando o banco
		db_r3Att = BeeDB.getDB3_user();
		db_r3 = BeeDB.getDB3();

		
		// Every template must be looked up before ListaCliente runs, because it reads their
		// properties to build each row.
		this.ScrollContent= (ScrollView) findViewById(R.id.ScrollContent); 
		this.pnlContent = (LinearLayout) findViewById(R.id.LayoutContent);
		this.pnlItem = (LinearLayout) findViewById(R.id.LayoutItem);
		
			this.pnlDescricao = (LinearLayout) findViewById(R.id.LayoutItemDescricao);
			this.lblIndice = (TextView) findViewById(R.id.lblIndice);
            this.lblValor = (TextView) findViewById(R.id.lblValor);
            this.lblKg = (TextView) findViewById(R.id.lblKg);
            this.lblTroca = (TextView) findViewById(R.id.lblTroca);
            this.lblPreco = (TextView) findViewById(R.id.lblPrecoMedio);
		    
            this.pnlMeta = (LinearLayout) findViewById(R.id.LayoutItemMeta);
            	this.lblMeta = (TextView) findViewById(R.id.lblMeta);
            	this.lblValorMeta = (TextView) findViewById(R.id.lblValorMeta);
            	this.lblKgMeta = (TextView) findViewById(R.id.lblMetaKg);
            	this.lblTrocaMeta = (TextView) findViewById(R.id.lblMetaTroca);
            	this.lblPrecoMeta = (TextView) findViewById(R.id.lblMetaPrecoMedio);
            
            this.pnlAtingido = (LinearLayout) findViewById(R.id.LayoutItemAtingido);
            	this.lblAtingido = (TextView) findViewById(R.id.lblAtingido);
            	this.lblValorAtingido = (TextView) findViewById(R.id.lblAtingidoValor);
            	this.lblKgAtingido = (TextView) findViewById(R.id.lblAtingidoKg);
            	this.lblTrocaAtingido = (TextView) findViewById(R.id.lblAtingidoTroca);
            	this.lblPrecoAtingido = (TextView) findViewById(R.id.lblAtingidoPrecoMedio); 
            
        this.pnlItemHeader = (LinearLayout) findViewById(R.id.LayoutItemHeader);
        this.lblGrupo = (TextView) findViewById(R.id.lblGrupo);
        
        lblTotalAtingidoValor = (TextView) findViewById(R.id.lblTotalGeralAtingidoValor);
        lblTotalMetaValor = (TextView) findViewById(R.id.lblTotalGeralMetaValor); 
        
        // Builds the list once the views and month/year are ready.
        ListaCliente();
	}
	
	 
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   
	   super.onActivityResult(requestCode, resultCode, data);
    }
   
   	/**
   	 * The back key calls fragmentoVoltar. True is returned for every key code, so all keys are
   	 * reported as handled.
   	 */
   	public boolean onKeyDown( int codigo , KeyEvent evento ){

      if(codigo==KeyEvent.KEYCODE_BACK){
		  fragmentoVoltar();
      }

      return true;
   }
}
