/*
 * A list adapter that shows order rows (order number, customer, value, delivery date) with up to
 * four action buttons, reusing row views through an ItemHelper kept as the view tag. getView fills
 * each row and calls botoes, which picks button labels, visibility and enabled state from the
 * order's option code, company parameters and database tables. Every button reports to the one
 * click listener given to the constructor and carries the row's ItemHelper as its tag. getFilter
 * narrows the full list into the displayed list by customer name, in the mode set through
 * setTipoFiltro.
 */
package bee.mobile.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.classes.Pedidos;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PedidosListaAdapter extends BaseAdapter {

	/**
	 * Full list the filter reads from; data_exibe is what the adapter shows and starts as this
	 * same list until a filter publishes its result.
	 */
	private List<Pedidos> data;
	private List<Pedidos> data_exibe;
	private LayoutInflater layoutInflater;
	private Context mContext;

	private View.OnClickListener handler = null;
	/**
	 * Filter mode: 0 keeps names containing the typed text, 1 keeps names starting with it; any
	 * other value keeps nothing when text is typed.
	 */
	private int tipoFiltro = 0;

	private float vlValor = 0;
	
	public PedidosListaAdapter(Context mContext,List<Pedidos> data,View.OnClickListener hand) {
		this.mContext = mContext;
		this.data = data;
		this.data_exibe = data;
		this.layoutInflater = LayoutInflater.from(mContext);	
		this.handler = hand;
	}

	public void setTipoFiltro(int filtro){
		this.tipoFiltro = filtro;
	}
	
	public float getVlValorTotal(){
		return vlValor;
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
	public View getView(int position, View convertView, ViewGroup parent){

		// Only a newly inflated row uses this fresh helper; a recycled row swaps it for the one
		// stored in its tag.
		ItemHelper itemHelper = new ItemHelper();

		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.activity_pedido_itens,null);
			
			itemHelper.linha = (RelativeLayout)convertView.findViewById(R.id.LayoutLinha);
			
			itemHelper.lblPedido = (TextView) convertView.findViewById(R.id.lblPedido);
			itemHelper.lblCliente = (TextView) convertView.findViewById(R.id.lblCliente);
			itemHelper.lblValor = (TextView) convertView.findViewById(R.id.lblValor);
			itemHelper.lblData = (TextView) convertView.findViewById(R.id.lblData);

			itemHelper.btn1 = (Button) convertView.findViewById(R.id.btn1);
			itemHelper.btn2 = (Button) convertView.findViewById(R.id.btn2);
			itemHelper.btn3 = (Button) convertView.findViewById(R.id.btn3);
			itemHelper.btn4 = (Button) convertView.findViewById(R.id.btn4);

			// The four buttons get fixed, distinct ids that repeat in every row; the row itself is
			// found through the ItemHelper set as each button's tag below.
			itemHelper.btn1.setId(20);
			itemHelper.btn2.setId(30);
			itemHelper.btn3.setId(40);
			itemHelper.btn4.setId(50);
			
			itemHelper.btn1.setOnClickListener(handler);
			itemHelper.btn2.setOnClickListener(handler);
			itemHelper.btn3.setOnClickListener(handler);
			itemHelper.btn4.setOnClickListener(handler);
			
		} else {
			itemHelper = (ItemHelper) convertView.getTag();
		}

		if (data_exibe != null){
			if (data_exibe.get(position) != null){
				Pedidos item = data_exibe.get(position);
				itemHelper.pedido = item;
				
				String pedido = "Pedido: "+item.idPedido;
				itemHelper.lblPedido.setText(pedido);
				
				String cliente = " Cliente: "+item.nmCliente;
				itemHelper.lblCliente.setText(cliente);
				
				String valor = "Valor R$ "+BeeUtils.formataNumero(item.vlValor);
				itemHelper.lblValor.setText(valor);
				
				String data = " Data Entrega: "+item.data;
				itemHelper.lblData.setText(data);
				
				// botoes must run after pedido is set, because its default branch reads the
				// order's flags and company id.
				itemHelper =  botoes(itemHelper,item.idOpcao);
				
				itemHelper.btn1.setTag(itemHelper);
				itemHelper.btn2.setTag(itemHelper);
				itemHelper.btn3.setTag(itemHelper);
				
				// btn4 is visible only when botoes took the default branch and the
				// send-confirmation parameter is on; its label then flips to "Não Enviar" when
				// flEnviar is "S".
				if (itemHelper.btn4.getVisibility() == View.VISIBLE){
					itemHelper.btn4.setTag(itemHelper);
					itemHelper.btn4.setText("Enviar");
					itemHelper.btn4.setTextColor(mContext.getResources().getColor(R.color.red));
					
					if (item.flEnviar.equals("S")){
						itemHelper.btn4.setText("Não Enviar");
						itemHelper.btn4.setTextColor(mContext.getResources().getColor(R.color.green_call_color));
					}
				}
			}
		}
		
		// Rows alternate backgrounds: even positions use gradiente, odd ones gradiente2.
		if (position % 2 == 0) {
			itemHelper.linha.setBackground(mContext.getResources().getDrawable(R.drawable.gradiente));
		}else{
			itemHelper.linha.setBackground(mContext.getResources().getDrawable(R.drawable.gradiente2));
		}

		// The tag is stored on every call so the else branch above can recover the helper when
		// this view is recycled.
		convertView.setTag(itemHelper);
		convertView.setId(1);
		
		return convertView;
	}

	/**
	 * Always sets btn2 to "Excluir" first so a recycled row does not keep "Limpar"; btn2 starts
	 * visible and option 1 hides it, while btn3 and btn4 start hidden.
	 */
	public ItemHelper botoes(ItemHelper item,int opcao){
		
		item.btn2.setText("Excluir");
		item.btn2.setVisibility(View.VISIBLE);
		item.btn3.setVisibility(View.GONE);
		item.btn4.setVisibility(View.GONE);
		
		// Option 1 hides btn2 and only allows viewing; 3 and 4 relabel btn2 as "Limpar"; any other
		// value is treated as an editable order.
		if (opcao == 1){//Pedido
			
			item.btn1.setText("Visualizar");
			item.btn2.setVisibility(View.GONE);
			
		}else if (opcao == 3){//Devolucao de Pedido
			
			item.btn1.setText("Devolver");
			item.btn2.setText("Limpar");
			item.btn2.setEnabled(true);
			
		}else if (opcao == 4){//Troca de Pedido
			
			item.btn1.setText("Trocar");
			item.btn2.setText("Limpar");
			item.btn2.setEnabled(true);
			
		}else{ //Pedido
			
			// A printed order ("1") under the blocking parameter gets btn2 disabled and btn1
			// turned into view only; otherwise it can be changed.
			if (item.pedido.flImpresso.equals("1") && (BeeUtils.getParamEmpresaBol("FL_BLOQUEAR_PEDIDO_IMPRESSO","S", BeeDB.getDB3_user(), item.pedido.idEmpresa))){//caso esteja bloquedo atualiza o botao
				item.btn2.setEnabled(false);
				item.btn1.setText("Visualizar");
			}else{
				item.btn2.setEnabled(true);
				item.btn1.setText("Alterar");
			}
			
			item.btn3.setVisibility(View.GONE);
			item.btn3.setEnabled(false);
			
			// btn3 appears only if par_mobile_boleto exists and has rows and the order's especie
			// is a boleto kind; flVisualiza then records whether a boleto row already exists for
			// the order.
			if (BeeUtils.tabelaExiste(BeeDB.getDB3_user(), "par_mobile_boleto")){//caso o usuario possua a tabela com a recursibilidade
				Cursor cursor = BeeUtils.getCursor("select * from par_mobile_boleto",BeeDB.getDB3_user());
				
				if (cursor.getCount() > 0){
					BeeUtils.closeCursor(cursor);
					
					// The id is appended after a literal 0, so order 15 produces "p.pedido = 015".
					cursor = BeeUtils.getCursor(
							" select *  " +
							" from pedido p " +
							" where p.pedido = 0"+item.pedido.idPedido+" " +
							" and  (p.especie = 'BOLT' or p.especie = 'BOLETO' or p.especie = 'BOL')",
							BeeDB.getDB3());
					
					if (cursor.getCount() > 0){
						item.btn3.setVisibility(View.VISIBLE);
						
						Cursor cursor2 = BeeUtils.getCursor("select * from boleto b where b.id_pedido = "+item.pedido.idPedido, BeeDB.getDB3());
						
						if (cursor2.getCount() > 0){
							item.pedido.flVisualiza = true;
						}else{
							item.pedido.flVisualiza = false;
						}
						item.btn3.setEnabled(true);
						BeeUtils.closeCursor(cursor2);
					}
					BeeUtils.closeCursor(cursor);					
				}else{
					BeeUtils.closeCursor(cursor);
				}
			}
			
			item.btn4.setVisibility(View.GONE);
			item.btn4.setEnabled(false);
			
			// btn4, hidden just above, is shown and enabled only when the company parameter for
			// confirming document sending is on.
			if (BeeUtils.getParamEmpresaBol("FL_MOB_CONFIRMAR_ENVIO_DOC","S", BeeDB.getDB3_user(), item.pedido.idEmpresa)){
				item.btn4.setVisibility(View.VISIBLE);
				item.btn4.setEnabled(true);
			}
		}
		
		return item;
			
	}
	
	/**
	 * Holds a row's views and its current order; it is both the row's tag and each button's tag,
	 * so the click listener reaches the order from the clicked button.
	 */
	public class ItemHelper implements Serializable	{
		
		private static final long serialVersionUID = 1L;
		
		public Pedidos pedido;
		
		public TextView lblPedido;
		public TextView lblCliente;
		public TextView lblValor;
		public TextView lblData;

		public Button btn1;
		public Button btn2;
		public Button btn3;
		public Button btn4;
		
		public RelativeLayout linha;
	}


	public Filter getFilter(){
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, FilterResults result) {
				// Replaces the displayed list and redraws; getCount and getView then read the new
				// list.
				data_exibe = (List<Pedidos>) result.values;
				notifyDataSetChanged();	

			}
			
			@Override
			protected FilterResults performFiltering(CharSequence value) {
				FilterResults result = new FilterResults();
				// Null or empty text returns the full list, undoing any earlier filter.
				if (value != null && value.length() != 0) {					
					List<Pedidos> list = new ArrayList<Pedidos>();
					
					for (int i = 0; i < data.size(); i++) {
						Pedidos item = data.get(i);
						// Both the text and the name are lowercased, so matching ignores case:
						// "ana" matches "Mariana" in mode 0 but not in mode 1.
						value = value.toString().toLowerCase();
						String nmCliente = item.nmCliente.toLowerCase();
						
						if (tipoFiltro == 0 && nmCliente.contains(value)){
							list.add(item);
						}else if (tipoFiltro == 1 && nmCliente.startsWith( String.valueOf(value)  )    ) {
							list.add(item);
						}
					}
					result.count = list.size();
					result.values = list;
					
				} else {
					result.count = data.size();
					result.values = data;
				}
				return result;	
			}
		};
	}
	
}
