/*
 * Shows product groups in a list and filters them by text. data holds the full list and data_exibe
 * holds the one shown; both start as the same list, and the Filter replaces data_exibe with either
 * a new list or data again. getView reuses rows and keeps an ItemHelper in each row's tag, so the
 * label is looked up once and the click handler can read the row's group.
 */
package bee.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import bee.mobile.classes.Grupos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lista de grupos de produtos. As linhas têm id 1 e o ItemHelper da linha como tag.
 */
public class GruposListaAdapter extends BaseAdapter {

	/**
	 * Never replaced after construction; every filter pass starts from it.
	 */
	private List<Grupos> data;
	private List<Grupos> data_exibe;
	private LayoutInflater layoutInflater;

	private View.OnClickListener handler = null;
	/**
	 * Read when a filter pass runs, so it must be set before filtering starts.
	 */
	private int tipoFiltro = 0;

	public GruposListaAdapter(Context mContext, List<Grupos> data, View.OnClickListener hand) {
		this.data = data;
		this.data_exibe = data;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.handler = hand;
	}

	/**
	 * 0 filtra pelo texto em qualquer parte do grupo (pesquisa), 1 pelo início (letra).
	 */
	public void setTipoFiltro(int filtro) {
		this.tipoFiltro = filtro;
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
		ItemHelper itemHelper;

		if (convertView == null) {
			convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			itemHelper = new ItemHelper();
			itemHelper.lblGrupo = (TextView) convertView.findViewById(android.R.id.text1);
			// The handler is attached once, when the row is inflated; reused rows keep it.
			convertView.setOnClickListener(handler);
		} else {
			itemHelper = (ItemHelper) convertView.getTag();
		}

		itemHelper.grupo = data_exibe.get(position);
		itemHelper.lblGrupo.setText(itemHelper.grupo.dsGrupo);

		// Set again on each bind so the click handler finds the group of the current position.
		convertView.setTag(itemHelper);
		convertView.setId(1);

		return convertView;
	}

	public class ItemHelper implements Serializable {

		private static final long serialVersionUID = 1L;

		public Grupos grupo;

		public TextView lblGrupo;
	}

	/**
	 * Filtra sempre sobre a lista completa; texto vazio volta a mostrar todos os grupos.
	 */
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, FilterResults result) {
				// Holds either the new list built by performFiltering or data itself.
				data_exibe = (List<Grupos>) result.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence value) {
				FilterResults result = new FilterResults();
				// Both sides are lowercased: "be" with type 0 keeps "Bebidas" and "Cervejas
				// Belgas", and with type 1 keeps only "Bebidas". A null name counts as empty and
				// matches nothing, and any type other than 0 or 1 gives an empty list.
				if (value != null && value.length() != 0) {
					String filtro = value.toString().toLowerCase();
					List<Grupos> list = new ArrayList<Grupos>();

					for (Grupos item : data) {
						String dsGrupo = item.dsGrupo == null ? "" : item.dsGrupo.toLowerCase();

						if (tipoFiltro == 0 && dsGrupo.contains(filtro)) {
							list.add(item);
						} else if (tipoFiltro == 1 && dsGrupo.startsWith(filtro)) {
							list.add(item);
						}
					}
					result.count = list.size();
					result.values = list;
				} else {
					// Returns data itself, not a copy.
					result.count = data.size();
					result.values = data;
				}
				return result;
			}
		};
	}
}
