package com.cyrobex.track.model;

/**
 * A role a new user can be given, and which parts of the user form it needs.
 */
public class UserRole {
    private String id;
    private String title;
    private boolean asset;
    private boolean geofence;
    private boolean timeRestriction;
    private boolean className;

    public UserRole(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAsset() {
        return asset;
    }

    public boolean isGeofence() {
        return geofence;
    }

    public boolean isTimeRestriction() {
        return timeRestriction;
    }

    public boolean isClassName() {
        return className;
    }
}
