/*
 * Reports whether the upload of one MulImageData item succeeded or failed.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.MulImageData;

public interface OnImageUpload {
    void uploadSuccess(MulImageData data);
    void uploadError(MulImageData data);
}
