// Stand-in for the Google Maps SDK's Cap: the shape drawn at an end of a polyline; see README
package com.google.android.gms.maps.model;

public class Cap {

    private final int type;

    protected Cap(int type) {
        this.type = type;
    }

    /** 0 butt, 1 square, 2 round, as in the SDK. */
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "[Cap: type=" + type + "]";
    }
}
