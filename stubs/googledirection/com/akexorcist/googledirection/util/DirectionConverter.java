// Stand-in for the GoogleDirection library (com.akexorcist.googledirection, a client of Google's
// directions service; not served): called members only. Routes are computed here from the given
// points' coordinates: great-circle distances and straight lines, no road network.
package com.akexorcist.googledirection.util;

import android.content.Context;

import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class DirectionConverter {

    private DirectionConverter() {
    }

    /** One line per step; every step here is driven, so the transit width and colour apply. */
    public static ArrayList<PolylineOptions> createTransitPolyline(Context context, List<Step> stepList, int transitWidth, int transitColor, int walkingWidth, int walkingColor) {
        ArrayList<PolylineOptions> linhas = new ArrayList<>();
        for (Step step : stepList) {
            // Two points per step; the library draws each step's decoded polyline and picks the
            // walking style for walking steps.
            linhas.add(new PolylineOptions().add(step.getStartLocation().getCoordination()).add(step.getEndLocation().getCoordination())
                    .width(transitWidth).color(transitColor));
        }
        return linhas;
    }
}
