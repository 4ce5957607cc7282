/*
 * Holds one alert: title, detail, type, a date and a separate friendlyDate string, number, asset
 * type and location; only the location and the visibility flag have setters.
 */
package com.cyrobex.track.model;

public class Alert {
    private String title;
    private String detail;
    private String type;
    private String date;
    private String number;
    private String friendlyDate;
    private GeoData geoData;
    private String assetType;
    /**
     * Starts false; its accessors are named isVisible and setVisible rather than after the field.
     */
    private boolean isVisible;

    public String getDate() {
        return date;
    }

    public String getFriendlyDate() {
        return friendlyDate;
    }

    public GeoData getGeoData() {
        return geoData;
    }

    public String getAssetType() {
        return assetType;
    }


    public String getDetail() {
        return detail;
    }

    public String getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setGeoData(GeoData geoData) {
        this.geoData = geoData;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
