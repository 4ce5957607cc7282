/*
 * Holds an activity, geo data, a location callback and a map so that the map dialog can be opened
 * from any thread. run posts a LocationDialogRunnable to the activity's UI thread, and that
 * runnable reads these fields.
 */
package com.cyrobex.track;

import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.model.GeoData;

import java.util.LinkedHashMap;

class LocationRunnable implements Runnable {
    final BaseActivity activity;
    final GeoData data;
    final OnGetLocation location;
    final LinkedHashMap map;

    LocationRunnable(BaseActivity baseActivity, GeoData geoData, OnGetLocation onGetLocation, LinkedHashMap linkedHashMap) {
        this.activity = baseActivity;
        this.data = geoData;
        this.location = onGetLocation;
        this.map = linkedHashMap;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new LocationDialogRunnable(this));
    }
}
