package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of vehicle/specs: types, makers and models for the asset form. Also cached in
 * LocalePreferences.
 */
public class VehicleSpecMetaResponse extends GenericResponse {
    private List<VehicleSpecMeta> data = new ArrayList<>();

    public List<VehicleSpecMeta> getData() {
        return data;
    }
}
