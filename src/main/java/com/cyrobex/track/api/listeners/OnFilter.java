/*
 * Hands a built Filters object to the listener that applies it.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.Filters;

public interface OnFilter {
    void getFilter(Filters filters);
}
