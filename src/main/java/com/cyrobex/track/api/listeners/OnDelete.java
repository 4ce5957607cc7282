/*
 * Asks the receiver to delete the item with the given id string.
 */
package com.cyrobex.track.api.listeners;

public interface OnDelete {
    void delete(String id);
}
