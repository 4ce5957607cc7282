/*
 * Holds a start time, an end time and a domestic help id, set through the constructor and changed
 * by setters.
 */
package com.cyrobex.track.request;

public class IssueGatePassRequest {

    /**
     * Primitive longs, so they can never be null; the constructor always gives both a value.
     */
    private long startTime;

    private long endTime;

    private String domesticHelpId;

    /**
     * The only constructor, so there is no no-argument form. Values are stored as given, with no
     * comparison between startTime and endTime.
     */
    public IssueGatePassRequest(long startTime, long endTime, String domesticHelpId) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.domesticHelpId = domesticHelpId;
    }

    public String getDomesticHelpId() {
        return domesticHelpId;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setDomesticHelpId(String domesticHelpId) {
        this.domesticHelpId = domesticHelpId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
