/*
 * Groups a tag id, an operation and a list of values. It is built through its one constructor and
 * changed through setters.
 */
package com.cyrobex.track.model;

import java.util.List;

public class WorkFlowAuthentication {

    private String tagId;

    private String operation;

    private List<String> values;

    /**
     * This is the only constructor declared, so Java supplies no no-argument one; every instance
     * needs all three values. The assignment order here has no effect.
     */
    public WorkFlowAuthentication(String tagId, String operation, List<String> values) {
        this.tagId = tagId;
        // The caller's list reference is kept as is, so edits to that list afterwards are visible
        // through getValues.
        this.values = values;
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }

    public String getTagId() {
        return tagId;
    }

    public List<String> getValues() {
        return values;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

}
