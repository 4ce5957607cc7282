/*
 * Returns a multi-select's chosen strings with the field identifier and the form's field data.
 */
package com.cyrobex.track.api.listeners;

import java.util.LinkedHashMap;
import java.util.List;

public interface OnFomMulData {
    void getMulSelectedData(List<String> selected, String identifier, LinkedHashMap<String, Object> formFieldsData);
}
