/*
 * Single callback reporting that there is no data for the given type string.
 */
package com.cyrobex.track.api.listeners;

public interface OnDataFound {
    void noData(String type);
}
