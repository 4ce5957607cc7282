package com.cyrobex.track.model;

/**
 * Page of a user list request: page size, page number and offset.
 */
public class Pagination {
    private int total;
    private int pn;
    private int offset;

    public Pagination(int total, int pn, int offset) {
        this.total = total;
        this.pn = pn;
        this.offset = offset;
    }
}
