/*
 * Receives the group tapped in VehicleListOfGroupsDialog, just before that dialog dismisses.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.AssetGroupResponse;

public interface OnVehicleGroupCloseListener {
    void onClose(AssetGroupResponse assetGroupResponse);
}
