/*
 * Holds a title, an entity and two flags for a document type, all written through setters.
 */
package com.cyrobex.track.request;

public class DocTypeRequest {

    private String title;

    private String entity;

    /**
     * Boxed Booleans, so each flag has three states: true, false, or null when never set.
     */
    private Boolean expire;

    private Boolean disable;

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setExpire(Boolean expire) {
        this.expire = expire;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
