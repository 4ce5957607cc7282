/*
 * Holds a text with lIcon and rIcon strings; the class only has getters and never assigns its
 * fields.
 */
package com.cyrobex.track.model;

public class InfoData {

    private String lIcon;
    private String rIcon;
    private String text;

    public String getText() {
        return text;
    }

    public String getlIcon() {
        return lIcon;
    }

    public String getrIcon() {
        return rIcon;
    }
}
