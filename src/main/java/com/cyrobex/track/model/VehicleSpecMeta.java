/*
 * Pairs a type string with a list of Manufacturer entries, both readable and writable through
 * accessors.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class VehicleSpecMeta {

    private String type;

    /**
     * Starts as an empty list, so the getter returns non-null until a setter call replaces it.
     */
    private List<Manufacturer> manufacturerList = new ArrayList<>();

    public List<Manufacturer> getManufacturerList() {
        return manufacturerList;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the given reference itself, so later changes to that list show through the getter. A
     * null argument makes the getter return null.
     */
    public void setManufacturerList(List<Manufacturer> manufacturerList) {
        this.manufacturerList = manufacturerList;
    }

    public void setType(String type) {
        this.type = type;
    }

}
