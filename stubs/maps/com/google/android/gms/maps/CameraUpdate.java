// Stand-in for Google Play services Maps (com.google.android.gms.maps): a camera move as values.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng alvo;
    final float zoom;
    final LatLngBounds limites;
    final int margem;

    CameraUpdate(LatLng alvo, float zoom, LatLngBounds limites, int margem) {
        this.alvo = alvo;
        this.zoom = zoom;
        this.limites = limites;
        this.margem = margem;
    }
}
