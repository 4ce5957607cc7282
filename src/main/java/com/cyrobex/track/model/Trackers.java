/*
 * Holds one tracker's title, id, position and three groups of display data, all exposed only
 * through getters. No method or constructor here assigns a field. The lists start empty, while the
 * scalar fields stay null until populated.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Trackers {


    private String title;

    private String id;

    /**
     * A boxed Double, so a missing coordinate reads as null rather than 0.0; unboxing it while
     * unset throws a NullPointerException.
     */
    private Double lat;

    private Double lng;

    /**
     * A list of lists, so icons are grouped. The getter returns this live list, so a caller's
     * edits change this object.
     */
    private List<List<TrackersIcons>> icons = new ArrayList<>();

        private List<KeyValue>  info = new ArrayList<>();



    /**
     * Kept separate from info, although both are lists of KeyValue entries.
     */
    private List<KeyValue> mapInfo = new ArrayList<>();

    public List<List<TrackersIcons>> getIcons() {
        return icons;
    }

    public String getId() {
        return id;
    }

    public List<KeyValue> getInfo() {
        return info;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public List<KeyValue> getMapInfo() {
        return mapInfo;
    }

    public String getTitle() {
        return title;
    }


}
