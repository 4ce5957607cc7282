/*
 * Callbacks for a form's media fields. Each carries the MulImageData slot with a picked image,
 * document, sound or signature. The location callback carries the field id, the geo data and the
 * form's field data instead.
 */
package com.cyrobex.track.api.listeners;

import android.content.Intent;
import android.net.Uri;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.MulImageData;
import java.util.LinkedHashMap;

public interface OnAddPhoto {
    void clickImage(MulImageData data, Uri uri);
    void clickRemove();
    void getDocument(MulImageData data, Intent intent);
    void getSound(MulImageData data, Intent intent);
    void getSignature(MulImageData data, Uri uri);
    void getLocation(String fieldId, GeoData geoData, LinkedHashMap<String, Object> formFieldsData);
}
