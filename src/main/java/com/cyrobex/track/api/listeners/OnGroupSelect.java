/*
 * Hands the list of selected asset groups back to the receiver.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.AssetGroupResponse;
import java.util.List;

public interface OnGroupSelect {
    void selectGroup(List<AssetGroupResponse> assetGroups);
}
