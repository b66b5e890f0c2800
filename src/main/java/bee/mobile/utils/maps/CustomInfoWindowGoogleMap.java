/*
 * Builds the body of a Google Maps marker popup from the marker's title, snippet and an optional
 * InfoWindowData tag. getInfoWindow returns null, which makes the map keep its default window
 * frame and call getInfoContents for the inner view. Each call inflates a fresh layout, so rows
 * hidden for one marker never carry over to another.
 */
package bee.mobile.utils.maps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import bee.mobile.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomInfoWindowGoogleMap implements GoogleMap.InfoWindowAdapter {

    private Context context;

    public CustomInfoWindowGoogleMap(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The cast requires the constructor's Context to be an Activity; any other Context throws
        // ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // Inflates with no parent because the map renders the returned view itself.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.map_custom_infowindows, null);

        TextView txtNome = (TextView) view.findViewById(R.id.infowindow_name);
        TextView txtDetalhes = (TextView) view.findViewById(R.id.infowindow_details);
        TextView txtDistancia = (TextView) view.findViewById(R.id.infowindow_distancia);
        TextView txtDuracao = (TextView) view.findViewById(R.id.infowindow_duracao);
        TextView txtEmbalagens = (TextView) view.findViewById(R.id.infowindow_embalagens);

        txtNome.setText(marker.getTitle());
        txtDetalhes.setText(marker.getSnippet());

        // The tag must be an InfoWindowData or null; a tag of any other type fails this cast.
        InfoWindowData infoWindowData = (InfoWindowData) marker.getTag();

        // Each optional row is filled only when both the tag and its value are present, and is
        // otherwise set to GONE. For example, a marker with no tag shows only its name and
        // details.
        if (infoWindowData != null && infoWindowData.getDistancia() != null) {
            txtDistancia.setText(infoWindowData.getDistancia());
        } else {
            txtDistancia.setVisibility(View.GONE);
        }

        if (infoWindowData != null && infoWindowData.getDuracao() != null) {
            txtDuracao.setText(infoWindowData.getDuracao());
        } else {
            txtDuracao.setVisibility(View.GONE);
        }

        if (infoWindowData != null && infoWindowData.getEmbalagens() != null) {
            txtEmbalagens.setText(infoWindowData.getEmbalagens());
        } else {
            txtEmbalagens.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        return null;
    }
}
