// Stand-in for Google Play services Maps (com.google.android.gms.maps.GoogleMap), a renderer that
// needs Play services: it draws nothing and keeps the markers, lines and camera the app sets.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    final List<Marker> marcadores = new ArrayList<>();
    final List<Polyline> linhas = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    int tipoMapa = MAP_TYPE_NORMAL;
    boolean minhaLocalizacao;
    CameraUpdate camera;
    InfoWindowAdapter infoWindowAdapter;
    OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public void clear() {
        marcadores.clear();
        linhas.clear();
    }

    public void setMapType(int tipo) {
        tipoMapa = tipo;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stored here, with no permission check; the real map throws SecurityException when
     * location permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        minhaLocalizacao = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        marcadores.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options);
        linhas.add(p);
        return p;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Takes effect at once, with no animation.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }
}
