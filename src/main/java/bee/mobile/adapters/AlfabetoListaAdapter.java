package bee.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bee.mobile.classes.Alfabeto;

/**
 * Lista lateral de letras. Cada letra tem id 0 e a própria letra como tag, que é o que os
 * handlers das telas testam para filtrar a lista principal.
 */
public class AlfabetoListaAdapter extends BaseAdapter {

	private Alfabeto[] data;
	private LayoutInflater layoutInflater;
	private View.OnClickListener handler = null;

	public AlfabetoListaAdapter(Context mContext, Alfabeto[] data, View.OnClickListener hand) {
		this.data = data;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.handler = hand;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; the handler reads the tag instead.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			// The listener is attached only when the row is created; recycled rows keep it.
			convertView.setOnClickListener(handler);
		}

		String letra = data[position].strABC;
		((TextView) convertView.findViewById(android.R.id.text1)).setText(letra);

		// Set on every bind because a recycled row still carries the previous letter.
		convertView.setId(0);
		convertView.setTag(letra);

		return convertView;
	}
}
