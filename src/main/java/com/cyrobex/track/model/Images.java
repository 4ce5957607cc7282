/*
 * Groups image references: two string-to-string maps for global and alert images, plus single
 * header, logo and menu strings.
 */
package com.cyrobex.track.model;

import java.util.HashMap;
import java.util.Map;

public class Images {
    /**
     * Both maps start empty and nothing in the class reassigns them, so entries added by callers
     * change the stored map directly.
     */
    private Map<String,String> global = new HashMap<>();
    private Map<String,String> alerts = new HashMap<>();
    private String header;
    private String logo;
    private String menu;

    public Map<String, String> getAlerts() {
        return alerts;
    }

    public Map<String, String> getGlobal() {
        return global;
    }

    public String getHeader() {
        return header;
    }

    public String getLogo() {
        return logo;
    }

    public String getMenu() {
        return menu;
    }
}
