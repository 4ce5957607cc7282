/*
 * Holds x-axis labels, float values and a unit. Both lists start empty and the getters return them
 * live, so callers add in place, and nothing checks that their lengths match.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class ChartData {

    private List<String> xAxis = new ArrayList<>();
    private List<Float> values = new ArrayList<>();
    private String unit;

    public String getUnit() {
        return unit;
    }

    public List<Float> getValues() {
        return values;
    }

    public List<String> getxAxis() {
        return xAxis;
    }
}
