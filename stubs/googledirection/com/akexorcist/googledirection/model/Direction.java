// Stand-in for the GoogleDirection library (com.akexorcist.googledirection, a client of Google's
// directions service; not served): called members only. Routes are computed here from the given
// points' coordinates: great-circle distances and straight lines, no road network.
package com.akexorcist.googledirection.model;

import java.util.List;

public final class Direction {
    private final String status;
    private final String errorMessage;
    private final List<Route> routeList;

    public Direction(String status, String errorMessage, List<Route> routeList) {
        this.status = status;
        this.errorMessage = errorMessage;
        this.routeList = routeList;
    }

    public boolean isOK() { return "OK".equals(status); }
    public String getStatus() { return status; }
    public String getErrorMessage() { return errorMessage; }
    public List<Route> getRouteList() { return routeList; }
}
