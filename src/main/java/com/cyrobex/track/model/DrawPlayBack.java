package com.cyrobex.track.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of the history playback line with its colour and stop id; the line is split
 * where sid changes. The fields are read directly.
 */
public class DrawPlayBack {
    public final LatLng position;
    public final int color;
    public final String sid;

    public DrawPlayBack(LatLng position, int color, String sid) {
        this.position = position;
        this.color = color;
        this.sid = sid;
    }
}
