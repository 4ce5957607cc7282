package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of asset/trackers: the trackers that can be attached to the asset.
 */
public class TrackerResponse extends GenericResponse {
    private List<Tracker> data = new ArrayList<>();

    public List<Tracker> getData() {
        return data;
    }
}
