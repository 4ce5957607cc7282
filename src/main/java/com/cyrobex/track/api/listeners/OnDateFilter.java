/*
 * Receives a date filter. Most overloads carry a from and to Calendar with their display texts,
 * optionally with speed and stoppage limits and their on flags; another carries a form field id
 * with the form data. The int-only form passes just the filter type. getFromDate and getToDate
 * return the current range.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;
import java.util.Calendar;
import java.util.LinkedHashMap;

public interface OnDateFilter {
    void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateText, String toDateText, int filterType, KeyValue dateType);
    void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateText, String toDateText, String speedLimit, String stoppageLimit, boolean speedFilter, boolean stoppageFilter, int filterType, KeyValue dateType);
    void applyDateFilter(Calendar fromDate, Calendar toDate, String fieldId, LinkedHashMap<String, Object> formFieldsData);
    void applyDateFilter(int filterType);
    Calendar getFromDate();
    Calendar getToDate();
}
