/*
 * Holds one chat entry: a type string, a time, an optional position, text, a picture string, a
 * local Bitmap, an int state and a unique id. The constructor fills every field except timeChange,
 * which starts false and changes only through setTimeChange. ts, lat and lng are boxed and may be
 * null, so callers must null-check before unboxing them.
 */
package com.cyrobex.track.model;

import android.graphics.Bitmap;

public class ChatDetails {

    private String type;

    private Long ts;
    private Double lat;
    private Double lng;

    private int rt;

    private boolean sender;

    private String text;

    private String picture;

    /**
     * The only constructor always assigns state from its argument, so this initial 0 is replaced
     * before any getter can see it.
     */
    private int state = 0;
    private String uniqueId;

    private boolean timeChange;

    /**
     * This constructor assigns localPicture although that field is declared further down. Field
     * initializers run before the constructor body, so the value passed in is the one kept.
     */
    public ChatDetails(String type, Long ts, Double lat, Double lng, int rt, boolean sender, String text, String picture, int state, String uniqueId, Bitmap localPicture) {
        this.type = type;
        this.ts = ts;
        this.lat = lat;
        this.lng = lng;
        this.rt = rt;
        this.sender = sender;
        this.text = text;
        this.picture = picture;
        this.state = state;
        this.uniqueId = uniqueId;
        this.localPicture = localPicture;
    }

    /**
     * Holds the Bitmap reference passed in. It has no setter, so it can only be set at
     * construction.
     */
    private Bitmap localPicture;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Bitmap getLocalPicture() {
        return localPicture;
    }

    public String getPicture() {
        return picture;
    }

    public int getRt() {
        return rt;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public Long getTs() {
        return ts;
    }

    public String getType() {
        return type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isSender() {
        return sender;
    }

    public boolean isTimeChange() {
        return timeChange;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    public void setSender(boolean sender) {
        this.sender = sender;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimeChange(boolean timeChange) {
        this.timeChange = timeChange;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
