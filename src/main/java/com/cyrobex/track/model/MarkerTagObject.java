package com.cyrobex.track.model;

/**
 * Tag of a stop marker on the route editor: the time it was placed, which identifies it,
 * and the server id of a stop that came from the server.
 */
public class MarkerTagObject {
    private String id;
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
