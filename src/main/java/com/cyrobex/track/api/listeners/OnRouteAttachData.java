/*
 * Single no-argument callback named attachDriver.
 */
package com.cyrobex.track.api.listeners;

public interface OnRouteAttachData {
    void attachDriver();
}
