package com.cyrobex.track.model;

/**
 * A tracker's details (device/details). The dates are milliseconds and may be absent.
 */
public class TrackerDetails {
    private String title;
    private String type;
    private String subscriptionState;
    private Long startDate;
    private Long endDate;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getSubscriptionState() {
        return subscriptionState;
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getEndDate() {
        return endDate;
    }
}
