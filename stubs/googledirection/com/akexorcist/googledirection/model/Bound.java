// Stand-in for the GoogleDirection library (com.akexorcist.googledirection, a client of Google's
// directions service; not served): called members only. Routes are computed here from the given
// points' coordinates: great-circle distances and straight lines, no road network.
package com.akexorcist.googledirection.model;

public final class Bound {
    private final Coordination southwest;
    private final Coordination northeast;

    public Bound(Coordination southwest, Coordination northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public Coordination getSouthwestCoordination() { return southwest; }
    public Coordination getNortheastCoordination() { return northeast; }
}
