// Stand-in for the GoogleDirection library (com.akexorcist.googledirection, a client of Google's
// directions service; not served): called members only. Routes are computed here from the given
// points' coordinates: great-circle distances and straight lines, no road network.
package com.akexorcist.googledirection.model;

/** A distance (metres) or duration (seconds) with its readable text. */
public final class Info {
    private final String text;
    private final long value;

    public Info(String text, long value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public long getValue() {
        return value;
    }
}
