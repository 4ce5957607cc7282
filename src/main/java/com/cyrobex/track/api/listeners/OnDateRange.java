/*
 * Delivers a from and to pair of longs with an identifier naming the requester.
 */
package com.cyrobex.track.api.listeners;

public interface OnDateRange {
    void getDateRange(long from, long to, String identifier);
}
