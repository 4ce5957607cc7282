/*
 * Styling and content for a summary block: four int margins, color and border strings, a query
 * string, and a list of Text lines, each with its own value, li and ri strings, color, size, bold
 * flag and alignment.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Summary {
    /**
     * The margins are primitive ints and read as 0 when not provided.
     */
    private int topMargin;
    private int bottomMargin;
    private int leftMargin;
    private int rightMargin;
    private String color;
    private String border;
    private String query;
    /**
     * Starts empty and has no setter, so lines are added through the list returned by getTexts.
     */
    private List<Text> texts = new ArrayList<>();

    public String getBorder() {
        return border;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public String getColor() {
        return color;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public String getQuery() {
        return query;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public List<com.cyrobex.track.model.Summary.Text> getTexts() {
        return texts;
    }

    public int getTopMargin() {
        return topMargin;
    }

    /**
     * Text is a non-static inner class, so each instance is bound to an enclosing Summary and
     * cannot be created without one.
     */
    public class Text {
        private String value;
        private String li;
        private String ri;
        private String color;
        private int size;
        private boolean bold;
        /**
         * An int code with no meaning fixed in this class; it reads 0 when unset.
         */
        private int alignment;

        public int getAlignment() {
            return alignment;
        }

        public String getColor() {
            return color;
        }

        public String getLi() {
            return li;
        }

        public String getRi() {
            return ri;
        }

        public int getSize() {
            return size;
        }

        public String getValue() {
            return value;
        }

        public boolean isBold() {
            return bold;
        }
    }


}
