/*
 * Pairs a manufacturer name with its list of model names, both replaceable through setters.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Manufacturer {
    private String name;
    /**
     * setModels swaps in the caller's list, which may be null, in place of this empty default.
     */
    private List<String> models = new ArrayList<>();

    public List<String> getModels() {
        return models;
    }

    public String getName() {
        return name;
    }

    public void setModels(List<String> models) {
        this.models = models;
    }

    public void setName(String name) {
        this.name = name;
    }
}
