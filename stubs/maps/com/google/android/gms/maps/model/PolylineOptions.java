// Stand-in for Google Play services Maps (com.google.android.gms.maps.model): called members only.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> pontos = new ArrayList<>();
    int cor = 0xff000000;
    float largura = 10f;

    public PolylineOptions add(LatLng point) { pontos.add(point); return this; }
    public PolylineOptions addAll(Iterable<LatLng> points) { for (LatLng p : points) pontos.add(p); return this; }
    public PolylineOptions color(int color) { cor = color; return this; }
    public PolylineOptions width(float width) { largura = width; return this; }
}
