/*
 * Alert settings: a Time value with a nullable Boolean timeR, a speed switch with maxSpeed,
 * ignition, parking and geoFence switches, and two string maps, gtEnter and gtExit. Every field
 * has a getter and a setter, with no validation and no cross-checks between them.
 */
package com.cyrobex.track.model;

import java.util.HashMap;
import java.util.Map;

public class DeviceAlert {

    private Time time;

    /**
     * Unlike the other flags, this one is boxed, so it is null until setTimeR is called. Unboxing
     * it without a null check throws.
     */
    private Boolean timeR;

    private boolean speed;

    /**
     * The setter accepts any int, including zero or a negative value, and nothing ties this value
     * to the speed flag.
     */
    private int maxSpeed;

    private boolean ignition;

    private boolean parking;

    private boolean geoFence;

    /**
     * Both maps start empty. setGtEnter and setGtExit store the caller's map itself, so passing
     * null makes the matching getter return null.
     */
    private Map<String, String> gtEnter = new HashMap<>();

    private Map<String, String> gtExit = new HashMap<>();

    public Map<String, String> getGtEnter() {
        return gtEnter;
    }

    public Map<String, String> getGtExit() {
        return gtExit;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public Time getTime() {
        return time;
    }

    public Boolean getTimeR() {
        return timeR;
    }

    public boolean isGeoFence() {
        return geoFence;
    }

    public boolean isIgnition() {
        return ignition;
    }

    public boolean isParking() {
        return parking;
    }

    public boolean isSpeed() {
        return speed;
    }

    public void setGeoFence(boolean geoFence) {
        this.geoFence = geoFence;
    }

    public void setGtEnter(Map<String, String> gtEnter) {
        this.gtEnter = gtEnter;
    }

    public void setGtExit(Map<String, String> gtExit) {
        this.gtExit = gtExit;
    }

    public void setIgnition(boolean ignition) {
        this.ignition = ignition;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setParking(boolean parking) {
        this.parking = parking;
    }

    public void setSpeed(boolean speed) {
        this.speed = speed;
    }

    public void setTime(Time time) {
        this.time = time;
    }

    public void setTimeR(Boolean timeR) {
        this.timeR = timeR;
    }
}
