package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;
import java.util.HashMap;
import java.util.Map;

/**
 * Reply of geo/attach and geo/deattach: the asset's geofences of that attach type, by id
 * to title. It replaces DeviceAlert.gtEnter or gtExit.
 */
public class GeoTargetActionResponse extends GenericResponse {
    private Map<String, String> data = new HashMap<>();

    public Map<String, String> getData() {
        return data;
    }
}
