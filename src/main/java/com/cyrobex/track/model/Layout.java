/*
 * Describes a screen layout as header and footer lists of HeaderFooter items plus a LayoutData
 * block of details.
 */
package com.cyrobex.track.model;

import java.util.List;

public class Layout {

    /**
     * These lists have no initializer, so their getters may return null.
     */
    private List<HeaderFooter> footer;
    private List<HeaderFooter> header;
    private LayoutData details;

    public LayoutData getDetails() {
        return details;
    }

    public List<HeaderFooter> getFooter() {
        return footer;
    }

    public List<HeaderFooter> getHeader() {
        return header;
    }
}
