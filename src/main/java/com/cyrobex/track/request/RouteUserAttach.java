/*
 * Names a stoppage and a route, with two id lists given through setters.
 */
package com.cyrobex.track.request;

import java.util.List;

public class RouteUserAttach {

    private String stoppageId;

    private String routeId;

    /**
     * Both lists are null until set. The setters keep the caller's references, and an empty list
     * is stored as given.
     */
    private List<String> add;

    private List<String> remove;

    public void setAdd(List<String> add) {
        this.add = add;
    }

    public void setRemove(List<String> remove) {
        this.remove = remove;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setStoppageId(String stoppageId) {
        this.stoppageId = stoppageId;
    }

}
