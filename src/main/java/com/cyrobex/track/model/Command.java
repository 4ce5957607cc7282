/*
 * Pairs a command string with a label. Both are mutable and null until set.
 */
package com.cyrobex.track.model;

public class Command {

    private String cmd;
    private String label;

    public String getCmd() {
        return cmd;
    }

    public String getLabel() {
        return label;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
