// Stand-in for PolyUtil of android-maps-utils (com.google.maps.android): Maven Central serves that
// AAR, but it is built against play-services-maps (Google's repository, the renderer stood in for
// in this folder), so only the one called member is given here. It decodes Google's encoded
// polyline format (5 decimal places, zig-zag signs, 5-bit chunks offset by 63).
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolyUtil {

    private PolyUtil() {
    }

    public static List<LatLng> decode(String encodedPath) {
        List<LatLng> pontos = new ArrayList<>();
        int i = 0, lat = 0, lng = 0;
        while (i < encodedPath.length()) {
            int[] r = proximo(encodedPath, i);
            lat += r[0];
            r = proximo(encodedPath, r[1]);
            lng += r[0];
            i = r[1];
            pontos.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return pontos;
    }

    /** Reads one value from position i: returns {value, next position}. */
    private static int[] proximo(String s, int i) {
        int resultado = 0, shift = 0, b;
        do {
            b = s.charAt(i++) - 63;
            resultado |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        return new int[]{(resultado & 1) != 0 ? ~(resultado >> 1) : (resultado >> 1), i};
    }
}
