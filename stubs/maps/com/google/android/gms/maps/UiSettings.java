// Stand-in for Google Play services Maps (com.google.android.gms.maps): the map's control switches.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * All start false, unlike the real map's enabled compass and gestures.
     */
    boolean toolbar, zoomControls, myLocationButton, compass, rotateGestures, zoomGestures;

    public void setMapToolbarEnabled(boolean enabled) { toolbar = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
}
