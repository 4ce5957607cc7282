/*
 * Getter-only document record: id, type, title, docType and docImage strings, a linked
 * VehicleResponse, an expiry held both as a String and as a nullable Long, and a thumb list of
 * UploadImageResponse that starts empty. The two expiry fields are independent, and nothing here
 * keeps them in step.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Document {

    private String id;
    private String type;
    private String title;
    private String docType;
    private String docImage;
    private VehicleResponse asset;
    private String expireDate;
    private Long expireDateL;
    private List<UploadImageResponse> thumb = new ArrayList<>();

    public VehicleResponse getAsset() {
        return asset;
    }

    public String getDocImage() {
        return docImage;
    }

    public String getDocType() {
        return docType;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public Long getExpireDateL() {
        return expireDateL;
    }

    public String getId() {
        return id;
    }

    public List<UploadImageResponse> getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
