/*
 * Returns a chosen KeyValue, optionally together with its list position.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;

public interface OnKeyValue {
    void getKeyValue(KeyValue keyValue);
    void getKeyValue(KeyValue keyValue, int position);
}
