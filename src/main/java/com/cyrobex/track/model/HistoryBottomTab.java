package com.cyrobex.track.model;

/**
 * The route tab under the history map: its text and colours.
 */
public class HistoryBottomTab {
    private String text;
    private String textColor;
    private String bgcolor;

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBgcolor() {
        return bgcolor;
    }
}
