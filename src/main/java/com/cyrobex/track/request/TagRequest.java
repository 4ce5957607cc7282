/*
 * Describes a tag: name, id, type, entity, data values, and mandatory, conditional and disable
 * flags with a condition-on field. All of them are set through setters.
 */
package com.cyrobex.track.request;

import java.util.List;

public class TagRequest {
    private String name;

    /**
     * Explicitly false, the same as the primitive default, so an unset mandatory or conditional
     * flag reads false.
     */
    private boolean mandatory = false;

    private String tagId;

    private String type;

    private boolean conditional = false;

    /**
     * A boxed Boolean, unlike the two flags above, so an unset disable stays null.
     */
    private Boolean disable;

    private String entity;

    /**
     * Null until setData runs; the setter keeps the caller's list reference.
     */
    private List<String> data;

    private String conditionOn;

    public void setConditionOn(String conditionOn) {
        this.conditionOn = conditionOn;
    }

    public void setConditional(boolean conditional) {
        this.conditional = conditional;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setType(String type) {
        this.type = type;
    }

}
