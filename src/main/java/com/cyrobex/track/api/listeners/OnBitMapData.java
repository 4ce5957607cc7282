/*
 * Receives a loaded Bitmap; AssetLiveFragment uses it for an employee's marker photo.
 */
package com.cyrobex.track.api.listeners;

import android.graphics.Bitmap;

public interface OnBitMapData {
    void getImageBitMap(Bitmap bitmap);
}
