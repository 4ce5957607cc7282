/*
 * Called through onClose with a type string, an id and an int process type.
 */
package com.cyrobex.track.api.listeners;

public interface OnDialogCloseListener {
    void onClose(String type, String id, int processType);
}
