/*
 * Shows appointments as single-text rows and narrows them with a Filter. The full list `data` is
 * never changed. `data_exibe` is what getCount, getItem and getView read, and publishResults
 * replaces it with each filter result before telling the list to redraw. Which field is compared
 * and how come from idFiltro and idTpFiltro. These are read while performFiltering runs, so they
 * must be set before filter() is called. Taps on every row go to the listener given to the
 * constructor, and it can read the row's appointment from the ItemHelper tag.
 */
package bee.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import bee.mobile.classes.Compromissos;
import bee.mobile.utils.BeeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lista de compromissos. As linhas têm id 1 e o ItemHelper da linha como tag (os ids 10 e 11 são
 * do rótulo e do botão de filtro da tela).
 */
public class CompromissosListaAdapter extends BaseAdapter {

	/**
	 * Complete list that every filter pass scans. data_exibe starts as this same list object and
	 * is only ever replaced, never edited.
	 */
	private List<Compromissos> data;
	private List<Compromissos> data_exibe;
	private LayoutInflater layoutInflater;

	private View.OnClickListener handler = null;
	private int idFiltro = 0;
	private int idTpFiltro = 0;

	/**
	 * The listener is attached only when a row is first inflated. Recycled rows keep the one they
	 * already have.
	 */
	public CompromissosListaAdapter(Context mContext, List<Compromissos> data, View.OnClickListener hand) {
		this.data = data;
		this.data_exibe = data;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.handler = hand;
	}

	/**
	 * Campo filtrado: 0 número da OS, 1 código do compromisso, 2 cliente, 3 endereço,
	 * 4 data e hora, 5 situação.
	 */
	public void setIdFiltro(int idFiltro) {
		this.idFiltro = idFiltro;
	}

	/**
	 * Texto (idFiltro > 1): 0 contém, 1 início, 2 final, 3 igual.
	 * Número (idFiltro 0 e 1): 0 contém, 1 igual, 2 maior igual, 3 menor igual.
	 */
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
		// Ids are positions in the displayed list, so they change after each filter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHelper itemHelper;

		// A recycled row already carries its ItemHelper as tag, because the tag is set at the end
		// of every call. So only new rows inflate the layout and look up text1.
		if (convertView == null) {
			convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			itemHelper = new ItemHelper();
			itemHelper.lblCompromisso = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setOnClickListener(handler);
		} else {
			itemHelper = (ItemHelper) convertView.getTag();
		}

		Compromissos item = data_exibe.get(position);
		// The helper is rebound on every call because a recycled row may have shown a different
		// appointment.
		itemHelper.compromisso = item;
		// Four text lines: OS and appointment numbers, the person, the address, then date, time
		// and status on the last line.
		itemHelper.lblCompromisso.setText("OS: " + item.id_documento + "  Compromisso: " + item.id_compromisso
				+ "\n" + item.nm_pessoa
				+ "\n" + item.ds_endereco
				+ "\n" + item.ds_data + " " + item.ds_hora + "  " + item.ds_status);

		convertView.setTag(itemHelper);
		convertView.setId(1);

		return convertView;
	}

	/**
	 * Inner class holding the row's TextView and the appointment currently bound to it.
	 */
	public class ItemHelper implements Serializable {

		private static final long serialVersionUID = 1L;

		public Compromissos compromisso;

		public TextView lblCompromisso;
	}

	/**
	 * Text compared for the current idFiltro; any value above 4 falls to the status. Numbers
	 * become decimal strings, so with type 0 ("contains") OS 1101 matches the filter "10".
	 */
	private String campo(Compromissos item) {
		switch (idFiltro) {
			case 0: return String.valueOf(item.id_documento);
			case 1: return String.valueOf(item.id_compromisso);
			case 2: return item.nm_pessoa;
			case 3: return item.ds_endereco;
			case 4: return item.ds_data + " " + item.ds_hora;
			default: return item.ds_status;
		}
	}

	/**
	 * Filtra sempre sobre a lista completa; texto vazio volta a mostrar todos os compromissos.
	 */
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, FilterResults result) {
				data_exibe = (List<Compromissos>) result.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence value) {
				FilterResults result = new FilterResults();
				if (value != null && value.length() != 0) {
					// Both the constraint and the field are lower-cased, so matching ignores case.
					String filtro = value.toString().toLowerCase();
					List<Compromissos> list = new ArrayList<Compromissos>();

					for (Compromissos item : data) {
						String texto = campo(item);
						// A null field becomes "", so the string checks never throw. An empty
						// field matches no non-empty filter.
						texto = texto == null ? "" : texto.toLowerCase();

						// Type 0 means "contains" for text and number fields alike, so it is
						// checked before splitting by field kind.
						if (idTpFiltro == 0) {
							if (texto.contains(filtro)) list.add(item);
						} else if (idFiltro > 1) {
							if ((idTpFiltro == 1 && texto.startsWith(filtro))
									|| (idTpFiltro == 2 && texto.endsWith(filtro))
									|| (idTpFiltro == 3 && texto.equals(filtro))) {
								list.add(item);
							}
						} else {
							// Number fields compare the raw int, not campo(): idFiltro 0 uses the
							// document, 1 the appointment id.
							int numero = idFiltro == 0 ? item.id_documento : item.id_compromisso;
							// A constraint that BeeUtils.verificaSeInteiro rejects skips every
							// item, so the list ends empty. Example: "12" with type 2 keeps
							// numbers >= 12, while "12a" shows nothing.
							if (!BeeUtils.verificaSeInteiro(filtro))
								continue;
							int valor = Integer.valueOf(filtro);
							if ((idTpFiltro == 1 && numero == valor)
									|| (idTpFiltro == 2 && numero >= valor)
									|| (idTpFiltro == 3 && numero <= valor)) {
								list.add(item);
							}
						}
					}
					result.count = list.size();
					result.values = list;
				} else {
					// Returns the same list object, so after publishResults data_exibe again
					// refers to data.
					result.count = data.size();
					result.values = data;
				}
				return result;
			}
		};
	}
}
