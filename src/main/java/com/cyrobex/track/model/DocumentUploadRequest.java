/*
 * Collects the data for a document upload: title, type, thumb strings, a nullable Long expiry and
 * aId, each set through its own setter.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class DocumentUploadRequest {

    private String title;
    private String type;
    /**
     * Starts as an empty list. setThumb replaces it with the caller's list itself, so a null
     * argument leaves getThumb returning null.
     */
    private List<String> thumb = new ArrayList<>();
    private Long expireDate;
    private String aId;

    public Long getExpireDate() {
        return expireDate;
    }

    public List<String> getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getaId() {
        return aId;
    }

    public void setExpireDate(Long expireDate) {
        this.expireDate = expireDate;
    }

    public void setThumb(List<String> thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }
}
