package com.cyrobex.track.model;

/**
 * A route schedule choice (customer.routeSchedule, route/get).
 */
public class Schedule {
    private ScheduleData schedule;

    public ScheduleData getSchedule() {
        return schedule;
    }
}
