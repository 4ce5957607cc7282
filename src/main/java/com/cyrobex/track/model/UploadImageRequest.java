package com.cyrobex.track.model;

/**
 * Body of the image upload call (TrackAPIManager.uploadImage): the upload folder (the key
 * the caller names, e.g. "driver/profile"), the file name and type, and the file content in
 * Base64.
 */
public class UploadImageRequest {
    private String directory;
    private String fileName;
    private String fileType;
    private String data;

    public UploadImageRequest(String directory, String fileName, String fileType, String data) {
        this.directory = directory;
        this.fileName = fileName;
        this.fileType = fileType;
        this.data = data;
    }
}
