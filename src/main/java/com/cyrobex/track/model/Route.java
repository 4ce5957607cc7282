/*
 * Describes a route schedule: start and end times as Long values, a schedule string, a day flag
 * and a list of day strings, all with setters.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Route {
    /**
     * The boxed Long and Boolean fields start null, so unboxing an unset startTime, endTime or day
     * throws NullPointerException.
     */
    private Long endTime;
    private Long startTime;
    private String schedule;
    private Boolean day;
    /**
     * Starts as an empty list, but setDays may replace it with null.
     */
    private List<String> days = new ArrayList<>();

    public Boolean getDay() {
        return day;
    }

    public List<String> getDays() {
        return days;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getSchedule() {
        return schedule;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setDay(Boolean day) {
        this.day = day;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
