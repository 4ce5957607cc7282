/*
 * Holds one form field: a value and type, plus an optional key, a list of KeyValue options and the
 * chosen option.
 */
package com.cyrobex.track.model;

import java.util.List;

public class FormFieldType {
    private String value;
    private String type;
    private String key;
    private List<KeyValue> data;
    private KeyValue selectedVal;

    /**
     * Leaves key, data and selectedVal null, so callers of getKey, getData or getSelectedVal must
     * handle null after this constructor.
     */
    public FormFieldType(String value, String type) {
        this.value = value;
        this.type = type;
    }

    public List<KeyValue> getData() {
        return data;
    }

    public String getKey() {
        return key;
    }

    public KeyValue getSelectedVal() {
        return selectedVal;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * selectedVal is the only field with a setter, and nothing here checks that the new option is
     * one of the entries in data.
     */
    public void setSelectedVal(KeyValue selectedVal) {
        this.selectedVal = selectedVal;
    }

    public FormFieldType(String key, String value, String type, List<KeyValue> data, KeyValue selectedVal) {
        this.key = key;
        this.value = value;
        this.type = type;
        this.data = data;
        this.selectedVal = selectedVal;
    }

    public FormFieldType() {
    }
}
