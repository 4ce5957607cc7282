package com.cyrobex.track.model;

/**
 * A header or footer row of a server-laid-out card: an optional item on each side.
 */
public class HeaderFooter {
    private Item left;
    private Item right;

    public Item getLeft() {
        return left;
    }

    public Item getRight() {
        return right;
    }

    /**
     * One side of the row: icon URL, key and value texts, and a colour for all three.
     */
    public static class Item {
        private String icon;
        private String key;
        private String value;
        private String color;

        public String getIcon() {
            return icon;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getColor() {
            return color;
        }
    }
}
