// Stand-in for the GoogleDirection library (com.akexorcist.googledirection, a client of Google's
// directions service; not served): called members only. Routes are computed here from the given
// points' coordinates: great-circle distances and straight lines, no road network.
package com.akexorcist.googledirection.config;

public final class GoogleDirectionConfiguration {
    private static final GoogleDirectionConfiguration instancia = new GoogleDirectionConfiguration();
    private boolean log;

    public static GoogleDirectionConfiguration getInstance() {
        return instancia;
    }

    /**
     * The flag is only stored; nothing here logs.
     */
    public void setLogEnabled(boolean enabled) {
        log = enabled;
    }

    public boolean isLogEnabled() {
        return log;
    }
}
