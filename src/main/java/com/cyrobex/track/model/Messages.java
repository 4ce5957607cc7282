/*
 * Holds one message's text, details and a ready-to-show date string, all read-only with no
 * setters.
 */
package com.cyrobex.track.model;

/**
 * One message of the message list.
 */
public class Messages {
    private String msg;
    private String details;
    private String friendlyDate;

    public String getMsg() {
        return msg;
    }

    public String getDetails() {
        return details;
    }

    public String getFriendlyDate() {
        return friendlyDate;
    }
}
