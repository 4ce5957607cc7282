/*
 * Single callback that receives an AssetFilter dialog instance through onClose.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.dialog.AssetFilter;

public interface OnAssetFilterClose {
    void onClose(AssetFilter assetFilter);
}
