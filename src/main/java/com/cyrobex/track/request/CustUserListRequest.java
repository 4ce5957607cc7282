package com.cyrobex.track.request;

import com.cyrobex.track.model.Pagination;

/**
 * Body of the customer user list call: the page to load.
 */
public class CustUserListRequest {
    private Pagination pagination;

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
