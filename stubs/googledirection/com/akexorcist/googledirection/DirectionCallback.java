// Stand-in for the GoogleDirection library (com.akexorcist.googledirection, a client of Google's
// directions service; not served): called members only. Routes are computed here from the given
// points' coordinates: great-circle distances and straight lines, no road network.
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;

public interface DirectionCallback {
    void onDirectionSuccess(Direction direction, String rawBody);
    void onDirectionFailure(Throwable t);
}
