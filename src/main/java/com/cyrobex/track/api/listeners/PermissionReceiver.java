/*
 * Receives the request code of a permission request; AssetLiveFragment uses it to open the chase
 * once location access is granted.
 */
package com.cyrobex.track.api.listeners;

public interface PermissionReceiver {
    void onPermissionReceived(int requestCode);
}
