/*
 * Carries one geo-target record: its id, title, type, category strings and creation time, with its
 * shape given by a GeoTargetCircle, a GeoTargetPolygon or both. Nothing in the class requires
 * exactly one shape to be set. Every field is read and written through plain accessors, and the
 * selection flag lives on the model next to the server-style fields.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class GeoTargetResponse {
    private com.cyrobex.track.model.GeoTargetCircle circle;
    /**
     * Starts as an empty list, but setCategory can replace it with null.
     */
    private List<String> category = new ArrayList<>();
    private String createTime;
    private String id;
    private com.cyrobex.track.model.GeoTargetPolygon polygon;
    private String title;
    private String type;
    /**
     * Starts false and changes only through setSelectedAsset; the getter keeps the is-prefixed
     * name of the field.
     */
    private boolean isSelectedAsset;

    public List<String> getCategory() {
        return category;
    }

    public com.cyrobex.track.model.GeoTargetCircle getCircle() {
        return circle;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public GeoTargetPolygon getPolygon() {
        return polygon;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isSelectedAsset() {
        return isSelectedAsset;
    }

    public void setCategory(List<String> category) {
        this.category = category;
    }

    public void setCircle(com.cyrobex.track.model.GeoTargetCircle circle) {
        this.circle = circle;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPolygon(GeoTargetPolygon polygon) {
        this.polygon = polygon;
    }

    public void setSelectedAsset(boolean selectedAsset) {
        isSelectedAsset = selectedAsset;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
