/*
 * Pairs an id with an AddFormField. Both are set together in the constructor and can be replaced
 * through setters, and the AddFormField is held by reference.
 */
package com.cyrobex.track.model;

public class FormField {

    private String id;
    private AddFormField addFormField;

    public FormField(String id, AddFormField addFormField) {
        this.id = id;
        this.addFormField = addFormField;
    }

    public AddFormField getAddFormField() {
        return addFormField;
    }

    public String getId() {
        return id;
    }

    public void setAddFormField(AddFormField addFormField) {
        this.addFormField = addFormField;
    }

    public void setId(String id) {
        this.id = id;
    }
}
