/*
 * Read-only description of a top bar menu item: text, color, help and thumb strings and an int
 * size that reads 0 when unset, exposed only through getters.
 */
package com.cyrobex.track.model;

public class TopBarMenu {
    private String text;
    private String color;
    private String help;
    private String thumb;
    private int size;

    public String getColor() {
        return color;
    }

    public String getHelp() {
        return help;
    }

    public int getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public String getThumb() {
        return thumb;
    }

}
