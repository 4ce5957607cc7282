package com.cyrobex.track.model;

/**
 * A file of a document: sent with docs/upload and update (status, url, actionType) and
 * read back from document/get (thumb, title).
 */
public class DocFile {
    private String status;
    private String url;
    private String actionType;
    private String thumb;
    private String title;

    public DocFile(String status, String url) {
        this.status = status;
        this.url = url;
    }

    public DocFile(String status, String url, String actionType) {
        this(status, url);
        this.actionType = actionType;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }
}
