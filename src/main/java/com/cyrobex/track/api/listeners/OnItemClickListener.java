/*
 * Row tap carrying the item's id and a Boolean edit flag.
 */
package com.cyrobex.track.api.listeners;

public interface OnItemClickListener {
    void onItemClick(String id, Boolean edit);
}
