/*
 * Returns every chosen KeyValue entry together with the key naming the selection.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;
import java.util.List;

public interface OnMultipleKeys {
    void multipleKeys(List<KeyValue> selected, String key);
}
