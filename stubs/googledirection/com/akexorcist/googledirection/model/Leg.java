// Stand-in for the GoogleDirection library (com.akexorcist.googledirection, a client of Google's
// directions service; not served): called members only. Routes are computed here from the given
// points' coordinates: great-circle distances and straight lines, no road network.
package com.akexorcist.googledirection.model;

import java.util.Collections;
import java.util.List;

public final class Leg {
    private final Coordination startLocation;
    private final Coordination endLocation;
    private final String startAddress;
    private final String endAddress;
    private final Info distance;
    private final Info duration;

    public Leg(Coordination startLocation, Coordination endLocation, String startAddress, String endAddress, Info distance, Info duration) {
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.distance = distance;
        this.duration = duration;
    }

    public Coordination getStartLocation() { return startLocation; }
    public Coordination getEndLocation() { return endLocation; }
    public String getStartAddress() { return startAddress; }
    public String getEndAddress() { return endAddress; }
    public Info getDistance() { return distance; }
    public Info getDuration() { return duration; }

    /** One straight step from start to end. */
    public List<Step> getStepList() {
        // The service returns many steps per leg, each with its own polyline.
        return Collections.singletonList(new Step(startLocation, endLocation));
    }

    @Override
    public String toString() {
        return startAddress + " -> " + endAddress + " (" + distance.getText() + ", " + duration.getText() + ")";
    }
}
