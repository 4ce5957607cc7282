/*
 * Lists the reminder options offered as KeyValue entries: audience, channels and types.
 */
package com.cyrobex.track.model;

import java.util.List;

public class Reminder {

    /**
     * None of the lists has a default, so each getter may return null.
     */
    private List<KeyValue> audience;
    private List<KeyValue> channels;
    private List<KeyValue> types;

    public List<KeyValue> getAudience() {
        return audience;
    }

    public List<KeyValue> getChannels() {
        return channels;
    }

    public List<KeyValue> getTypes() {
        return types;
    }
}
