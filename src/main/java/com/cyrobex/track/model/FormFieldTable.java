package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-form of a table field: its column fields and its rows of filled fields.
 */
public class FormFieldTable {
    private List<AddFormField> columns = new ArrayList<>();
    private List<List<AddFormField>> rows = new ArrayList<>();

    public List<AddFormField> getColumns() {
        return columns;
    }

    public List<List<AddFormField>> getRows() {
        return rows;
    }
}
