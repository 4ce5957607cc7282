/*
 * Reports a chosen vehicle's id and name to the receiver.
 */
package com.cyrobex.track.api.listeners;

public interface OnVehicleSelectedListener {
    void onVehicleSelect(String id, String name);
}
