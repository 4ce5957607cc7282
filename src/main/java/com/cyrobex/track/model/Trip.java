/*
 * Describes one trip of an asset through read-only fields. These cover its date, start and end
 * times, first and last places, speed figures, distance, duration, point count and the vehicle
 * object. No method assigns a field, so strings and objects read as null until populated, and the
 * two primitive fields read as zero.
 */
package com.cyrobex.track.model;

public class Trip {

    private String assetId;

    private String date;

    /**
     * The last and first places are typed as PlaceGeoResponse, so their detail lives in that type.
     */
    private PlaceGeoResponse last;

    private PlaceGeoResponse first;

    /**
     * A String, unlike minSpeed below, so comparing the two speeds needs parsing this value first.
     */
    private String mxSpeed;

    /**
     * A primitive double, so an unset value reads as 0.0 and cannot be told apart from a true
     * zero.
     */
    private double minSpeed;

    private String id;

    private String startTime;

    private String endTime;

    private String startDateTime;

    private String endDateTime;

    /**
     * Defaults to 0 when never populated.
     */
    private  int geoPoints;

    private  String idle;

    private String avgSpeed;

    /**
     * Distance, time, idle and avgSpeed are strings, so any arithmetic on them needs parsing
     * first.
     */
    private String distance;

    private String time;

    private Asset vehicle;

    public String getAssetId() {
        return assetId;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public String getDate() {
        return date;
    }

    public String getDistance() {
        return distance;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public PlaceGeoResponse getFirst() {
        return first;
    }

    public int getGeoPoints() {
        return geoPoints;
    }

    public String getId() {
        return id;
    }

    public String getIdle() {
        return idle;
    }

    public PlaceGeoResponse getLast() {
        return last;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public String getMxSpeed() {
        return mxSpeed;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTime() {
        return time;
    }

    public Asset getVehicle() {
        return vehicle;
    }

}
