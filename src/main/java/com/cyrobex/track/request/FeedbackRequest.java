/*
 * Carries a feedback type, a message and a map of device entries, each readable and writable.
 */
package com.cyrobex.track.request;

import java.util.HashMap;
import java.util.Map;

public class FeedbackRequest {

    private String type;

    private String message;

    /**
     * Starts as an empty HashMap, so getDevice is non-null until setDevice replaces it. The getter
     * returns the live map.
     */
    private Map<String,String> device = new HashMap<>();

    public Map<String, String> getDevice() {
        return device;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    /**
     * Keeps the caller's map reference, or null, in place of the initial one.
     */
    public void setDevice(Map<String, String> device) {
        this.device = device;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

}
