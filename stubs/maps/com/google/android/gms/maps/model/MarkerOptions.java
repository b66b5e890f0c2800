// Stand-in for Google Play services Maps (com.google.android.gms.maps.model): called members only.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng posicao;
    String titulo;
    String snippet;
    boolean plano;
    float alfa = 1f;
    BitmapDescriptor icone;

    public MarkerOptions position(LatLng latLng) { posicao = latLng; return this; }
    public MarkerOptions title(String title) { titulo = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    public MarkerOptions flat(boolean flat) { plano = flat; return this; }
    public MarkerOptions alpha(float alpha) { alfa = alpha; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { icone = icon; return this; }
}
