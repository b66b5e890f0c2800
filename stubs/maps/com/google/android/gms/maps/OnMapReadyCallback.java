// Stand-in for Google Play services Maps (com.google.android.gms.maps), a map renderer that needs
// Play services: called members only.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
