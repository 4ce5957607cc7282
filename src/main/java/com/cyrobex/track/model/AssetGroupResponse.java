/*
 * Mutable title, id and selection triple with a getter and setter each; selection starts false
 * while title and id start null.
 */
package com.cyrobex.track.model;

public class AssetGroupResponse {

    private String title;
    private String id;
    private boolean selection;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelection() {
        return selection;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelection(boolean selection) {
        this.selection = selection;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
