package com.cyrobex.track.model;

/**
 * Body of the table list calls (driver, route, route user, document lists): the page to load.
 */
public class TableState {
    private Pagination pagination;

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Rows to skip and rows to return.
     */
    public static class Pagination {
        private int offset;
        private int total;

        public Pagination(int offset, int total) {
            this.offset = offset;
            this.total = total;
        }
    }
}
