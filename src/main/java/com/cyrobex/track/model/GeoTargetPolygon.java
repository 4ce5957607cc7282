/*
 * Describes a polygonal area as a list of MapCoordinate points, with id, create time and last
 * update strings that are set only through setters.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class GeoTargetPolygon {
    /**
     * The only constructor replaces this empty list with its argument, so passing null leaves
     * coordinate null.
     */
    private List<MapCoordinate> coordinate = new ArrayList<>();
    private String createTime;
    private String id;
    private String lastUpdate;

    /**
     * Keeps the caller's list itself, so later changes to that list show up through getCoordinate.
     */
    public GeoTargetPolygon(List<MapCoordinate> coordinate) {
        this.coordinate = coordinate;
    }

    public List<MapCoordinate> getCoordinate() {
        return coordinate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setCoordinate(List<MapCoordinate> coordinate) {
        this.coordinate = coordinate;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
