/*
 * Mutable filter made of a search string, a KeyValue priority, and start and end bounds held as
 * Long.
 */
package com.cyrobex.track.model;

public class Filters {

    private String search;
    private KeyValue priority;
    /**
     * The bounds are boxed, so an unset bound is null rather than 0. The setters do not check that
     * start comes before end.
     */
    private Long start;
    private Long end;

    public Long getEnd() {
        return end;
    }

    public KeyValue getPriority() {
        return priority;
    }

    public String getSearch() {
        return search;
    }

    public Long getStart() {
        return start;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public void setPriority(KeyValue priority) {
        this.priority = priority;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setStart(Long start) {
        this.start = start;
    }
}
