package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

/**
 * Reply of the image upload call, and a thumb of a document: the file's URL.
 */
public class UploadImageResponse extends GenericResponse {
    private String url;

    public String getUrl() {
        return url;
    }
}
