/*
 * Holds three string fields exposed only through getters; nothing in the class assigns them, so
 * each reads as null until populated.
 */
package com.cyrobex.track.model;

public class Tracker {

    private String id;

    private String purchaseDate;

    private String type;

    public String getId() {

        return id;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getType() {
        return type;
    }

}
