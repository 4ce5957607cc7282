/*
 * Returns resolved GeoData together with the form's field data map it belongs to.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.GeoData;
import java.util.LinkedHashMap;

public interface OnGetLocation {
    void getLocationAddress(GeoData geoData, LinkedHashMap<String, Object> formDetailsData);
}
