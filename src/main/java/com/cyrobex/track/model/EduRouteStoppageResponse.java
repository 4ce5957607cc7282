/*
 * Route summary with id, title, assetNumber, an int covered and a list of EduRouteStops that
 * starts empty. These fields have getters only and sit beside whatever GenericResponse supplies.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class EduRouteStoppageResponse extends GenericResponse {

    private String id;
    private String title;
    private String assetNumber;
    private int covered;
    private List<EduRouteStops> stops = new ArrayList<>();

    public String getAssetNumber() {
        return assetNumber;
    }

    public int getCovered() {
        return covered;
    }

    public String getId() {
        return id;
    }

    public List<EduRouteStops> getStops() {
        return stops;
    }

    public String getTitle() {
        return title;
    }
}
