package com.cyrobex.track.model;

/**
 * A cell of the history screen's bottom bar; hint is shown on a tap of the icon.
 */
public class HistoryBottomBar {
    private String hint;
    private String icon;
    private String title;
    private String value;

    public String getHint() {
        return hint;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
