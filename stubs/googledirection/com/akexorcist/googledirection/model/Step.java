// Stand-in for the GoogleDirection library (com.akexorcist.googledirection, a client of Google's
// directions service; not served): called members only. Routes are computed here from the given
// points' coordinates: great-circle distances and straight lines, no road network.
package com.akexorcist.googledirection.model;

public final class Step {
    private final Coordination startLocation;
    private final Coordination endLocation;

    public Step(Coordination startLocation, Coordination endLocation) {
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    public Coordination getStartLocation() {
        return startLocation;
    }

    public Coordination getEndLocation() {
        return endLocation;
    }
}
