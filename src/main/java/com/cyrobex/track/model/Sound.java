package com.cyrobex.track.model;

/**
 * A recorded sound of a form field, stored as JSON: its format and URL.
 */
public class Sound {
    private String type;
    private String url;

    public Sound(String type, String url) {
        this.type = type;
        this.url = url;
    }
}
