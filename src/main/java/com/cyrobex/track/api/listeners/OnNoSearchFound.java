/*
 * Tells the receiver whether a search under a given tag came back empty.
 */
package com.cyrobex.track.api.listeners;

public interface OnNoSearchFound {
    void noSearchFound(boolean empty, String tag);
}
