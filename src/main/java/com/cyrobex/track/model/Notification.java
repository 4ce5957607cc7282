/*
 * Holds a notification's title, type, text and its background and text color strings.
 */
package com.cyrobex.track.model;

public class Notification {

    private String bgColor;
    /**
     * message and msg are separate fields and neither getter falls back to the other, so callers
     * must check each one.
     */
    private String message;
    private String msg;
    private String textColor;
    private String title;
    private String type;

    public String getBgColor() {
        return bgColor;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return msg;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
