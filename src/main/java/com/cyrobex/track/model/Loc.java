/*
 * One location sample: latitude and longitude as doubles, with sid, append, color, bty, time, date
 * and speed values and a LocationMarker.
 */
package com.cyrobex.track.model;

public class Loc {
    /**
     * Primitive coordinates default to 0.0, so an unset position reads as 0,0 rather than null.
     */
    private double lat;
    private double lng;
    private String sid;
    private String append;
    private String color;
    /**
     * bty and time are boxed and may be null, so unboxing an absent one into int or long throws
     * NullPointerException.
     */
    private Integer bty;
    private Long time;
    private String date;
    private LocationMarker marker;
    private String speed;

    public String getAppend() {
        return append;
    }

    public Integer getBty() {
        return bty;
    }

    public String getColor() {
        return color;
    }

    public String getDate() {
        return date;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public LocationMarker getMarker() {
        return marker;
    }

    public String getSid() {
        return sid;
    }

    public String getSpeed() {
        return speed;
    }

    public Long getTime() {
        return time;
    }
}
