/*
 * Holds an id, title, status and stage count through getters only. The class never assigns them,
 * so the strings are null and stages is 0 until populated.
 */
package com.cyrobex.track.model;

public class WorkFlow {

    private String id;

    private String title;

    private String status;

    private int stages;

    public String getId() {
        return id;
    }

    public int getStages() {
        return stages;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

}
