// Stand-in for the GoogleDirection library (com.akexorcist.googledirection, a client of Google's
// directions service; not served): called members only. Routes are computed here from the given
// points' coordinates: great-circle distances and straight lines, no road network.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

public final class Coordination {
    private final LatLng latLng;

    public Coordination(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getCoordination() {
        return latLng;
    }
}
