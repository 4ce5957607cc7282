package com.cyrobex.track.model;

/**
 * The daily time window of an alert setting, start and end in milliseconds.
 */
public class Time {
    private long start;
    private long end;

    public Time(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
