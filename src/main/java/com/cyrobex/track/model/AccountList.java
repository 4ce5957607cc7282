package com.cyrobex.track.model;

/**
 * One row of the account switcher (account/list). created and trackers are compared
 * with compareTo when the list is sorted.
 */
public class AccountList {
    private String id;
    private String title;
    private String created;
    private Integer trackers;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated() {
        return created;
    }

    public Integer getTrackers() {
        return trackers;
    }
}
