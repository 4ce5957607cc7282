/*
 * Builds a LocationSearchMapDialog from its owner's geo data, location callback and map, and shows
 * it under the tag "genMap" unless the dialog is already added.
 */
package com.cyrobex.track;

import com.cyrobex.track.dialog.LocationSearchMapDialog;

class LocationDialogRunnable implements Runnable {
    final LocationRunnable owner;

    LocationDialogRunnable(LocationRunnable location) {
        this.owner = location;
    }

    @Override
    public void run() {
        LocationSearchMapDialog df = LocationSearchMapDialog.newInstance(owner.data, owner.location, owner.map);
        if (!df.isAdded()) {
            df.show(owner.activity.getSupportFragmentManager(), "genMap");
        }
    }
}
