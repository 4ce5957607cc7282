/*
 * Returns a string map of selected asset data together with an int type.
 */
package com.cyrobex.track.api.listeners;

import java.util.HashMap;

public interface OnSelectAssetData {
    void selectAssetData(HashMap<String, String> data, int type);
}
