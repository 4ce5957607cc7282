/*
 * Holds per-asset on/off switches plus one integer setting, exposed only through getters. There is
 * no constructor with arguments and no setter, so every flag stays false and immobilizerIO stays 0
 * unless the fields are written by other means. Callers test one flag at a time. The flags are
 * independent, and nothing keeps any two of them consistent.
 */
package com.cyrobex.track.model;

public class AssetFeatures {

    private boolean dir;
    private boolean speed;
    private boolean alert;
    private boolean ac;
    private boolean engine;
    private boolean trip;
    private boolean positions;
    private boolean live;
    private boolean filterLimitor;
    private boolean parking;
    private boolean feeds;
    private boolean route;
    private boolean settings;
    private boolean documents;
    private boolean leaves;
    private boolean attendance;
    private boolean immobilizer;
    /**
     * This flag is separate from documents above, and each is read on its own, so checking one
     * says nothing about the other.
     */
    private boolean document;
    private boolean share;
    private boolean shareNotification;

    public boolean isDir() {
        return dir;
    }

    public boolean isSpeed() {
        return speed;
    }

    public boolean isAlert() {
        return alert;
    }

    public boolean isAc() {
        return ac;
    }

    public boolean isEngine() {
        return engine;
    }

    public boolean isTrip() {
        return trip;
    }

    public boolean isPositions() {
        return positions;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isFilterLimitor() {
        return filterLimitor;
    }

    public boolean isParking() {
        return parking;
    }

    public boolean isFeeds() {
        return feeds;
    }

    public boolean isRoute() {
        return route;
    }

    public boolean isSettings() {
        return settings;
    }

    public boolean isDocuments() {
        return documents;
    }

    public boolean isLeaves() {
        return leaves;
    }

    public boolean isAttendance() {
        return attendance;
    }

    public boolean isImmobilizer() {
        return immobilizer;
    }

    public boolean isDocument() {
        return document;
    }

    public boolean isShare() {
        return share;
    }

    public boolean isShareNotification() {
        return shareNotification;
    }

    /**
     * This value is not tied to the immobilizer flag in code. getImmobilizerIO returns the stored
     * value, 0 by default, whatever that flag holds.
     */
    private int immobilizerIO;

    public int getImmobilizerIO() {
        return immobilizerIO;
    }
}
