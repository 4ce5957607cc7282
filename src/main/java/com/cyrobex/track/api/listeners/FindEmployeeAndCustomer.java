/*
 * Receives a chosen key-value pair, together with the form field id and the form's collected field
 * data.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;
import java.util.LinkedHashMap;

public interface FindEmployeeAndCustomer {
    void getEmployeeAndCustomer(KeyValue keyValue, String fieldId, LinkedHashMap<String, Object> formFieldsData);
}
