// Stand-in for Google Play services Maps (com.google.android.gms.maps.model): called members only.
package com.google.android.gms.maps.model;

public final class Polyline {
    final PolylineOptions opcoes;

    public Polyline(PolylineOptions opcoes) {
        this.opcoes = opcoes;
    }
}
