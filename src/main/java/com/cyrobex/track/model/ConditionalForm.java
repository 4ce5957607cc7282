/*
 * Ties the string p to a conditional flag and a list of condition strings, all fixed at
 * construction and readable through getters.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class ConditionalForm {

    private String p;
    private boolean conditional;
    private List<String> conditionOns = new ArrayList<>();
    private String conditionOn;

    public ConditionalForm(String p, boolean conditional, List<String> conditionOns) {
        this.p = p;
        this.conditional = conditional;
        // Keeps the caller's list itself, replacing the empty default. Later changes to that list
        // show through getConditionOns, and passing null makes that getter return null.
        this.conditionOns = conditionOns;
    }

    public String getConditionOn() {
        return conditionOn;
    }

    public List<String> getConditionOns() {
        return conditionOns;
    }

    public String getP() {
        return p;
    }

    public boolean isConditional() {
        return conditional;
    }
}
