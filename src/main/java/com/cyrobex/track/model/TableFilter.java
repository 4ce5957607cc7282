/*
 * One table filter: a FilterType, a FilterOperation and a value string, with an optional
 * searchType and valueType. Each of the three constructors fills a different optional field and
 * leaves the other null, and every field has a setter for later changes.
 */
package com.cyrobex.track.model;

public class TableFilter {
    private FilterType type;
    private FilterType searchType;
    private FilterType valueType;
    private FilterOperation operation;
    private String value;


    /**
     * Leaves searchType and valueType null.
     */
    public TableFilter(FilterType type, FilterOperation operation, String value) {
        this.type = type;
        this.operation = operation;
        this.value = value;
    }

    public FilterOperation getOperation() {
        return operation;
    }

    public FilterType getSearchType() {
        return searchType;
    }

    public FilterType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public FilterType getValueType() {
        return valueType;
    }

    public void setOperation(FilterOperation operation) {
        this.operation = operation;
    }

    public void setSearchType(FilterType searchType) {
        this.searchType = searchType;
    }

    public void setType(FilterType type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueType(FilterType valueType) {
        this.valueType = valueType;
    }


    /**
     * Adds valueType after the value, while searchType stays null.
     */
    public TableFilter(FilterType type, FilterOperation operation, String value, FilterType valueType) {
        this.type = type;
        this.operation = operation;
        this.value = value;
        this.valueType = valueType;
    }

    /**
     * The second argument here is searchType, placed before the operation; because type and
     * searchType are both FilterType, swapping the first two arguments still compiles but stores
     * each in the other's field. valueType stays null.
     */
    public TableFilter(FilterType type, FilterType searchType, FilterOperation operation, String value) {
        this.type = type;
        this.operation = operation;
        this.value = value;
        this.searchType = searchType;
    }
}
