/*
 * Holds a layout's detail block: a list of LayoutDetails, title, status, status color and thumb
 * strings, an id, and delete and edit flags.
 */
package com.cyrobex.track.model;

import java.util.List;

public class LayoutData {
    private List<LayoutDetails> data;
    private String status;
    private String title;
    private String statusColor;
    private String thumb;
    private String id;
    /**
     * These boxed Boolean flags may be null, so unboxing them throws NullPointerException, while
     * Boolean.TRUE.equals(getEdit()) treats null as false.
     */
    private Boolean delete;
    private Boolean edit;

    public List<LayoutDetails> getData() {
        return data;
    }

    public Boolean getDelete() {
        return delete;
    }

    public Boolean getEdit() {
        return edit;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }
}
