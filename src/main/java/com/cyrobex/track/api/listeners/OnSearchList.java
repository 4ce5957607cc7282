/*
 * Reports the number of results a search produced.
 */
package com.cyrobex.track.api.listeners;

public interface OnSearchList {
    void searchCount(int count);
}
