/*
 * Holds one media item: its source Uri, a save Uri, local path and File, remote url, success and
 * update flags, status, file and media types, extension, an int action code, ordered form field
 * data, a table flag and an optional Geo. Many constructors each fill a different subset of fields
 * and leave the rest at Java defaults, so which getters return null, false or 0 depends on which
 * constructor built the object. Every field has a setter, so later steps can fill in whatever the
 * chosen constructor skipped.
 */
package com.cyrobex.track.model;

import android.net.Uri;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

public class MulImageData {
    private Uri uri;
    private String url;
    private boolean success;
    private boolean update;
    private Uri saveUri;
    private String fileType;
    private String status;
    private String id;
    private File file;
    private String path;
    /**
     * LinkedHashMap keeps insertion order, so iterating the form data returns entries in the order
     * they were put.
     */
    private LinkedHashMap<String, Object> formFieldData;
    /**
     * Stays 0 for each constructor that takes no actionType, so a 0 here cannot be told apart from
     * an explicit 0.
     */
    private int actionType;
    private String type;

    private boolean table;
    private Geo geo;
    private String mediaType;
    private String ext;

    /**
     * Sets id, type, uri, path, url, success, fileType and actionType; status, update, saveUri,
     * file and geo stay unset.
     */
    public MulImageData(String id, String type, Uri uri, String path, String url, boolean success, String fileType, int actionType) {
        this.id = id;
        this.type = type;

        this.uri = uri;
        this.path = path;
        this.url = url;
        this.success = success;
        this.fileType = fileType;
        this.actionType = actionType;
    }

    /**
     * Fills the same fields as the form above, plus geo from the first picture's getGeo when the
     * list is non-null and non-empty; with a null or empty list geo stays null, and pictures after
     * the first are not read.
     */
    public MulImageData(String id, String type, Uri uri, String path, String url, boolean success, String fileType, int actionType, List<MultiplePicture> multiplePictures) {
        this.id = id;
        this.type = type;

        this.uri = uri;
        this.path = path;
        this.url = url;
        this.success = success;
        this.fileType = fileType;
        this.actionType = actionType;
        if (multiplePictures != null && !multiplePictures.isEmpty()) {
            this.geo = multiplePictures.get(0).getGeo();
        }

    }

    public int getActionType() {
        return actionType;
    }

    public String getExt() {
        return ext;
    }

    public File getFile() {
        return file;
    }

    public String getFileType() {
        return fileType;
    }

    public LinkedHashMap<String, Object> getFormFieldData() {
        return formFieldData;
    }

    public Geo getGeo() {
        return geo;
    }

    public String getId() {
        return id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getPath() {
        return path;
    }

    public Uri getSaveUri() {
        return saveUri;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isTable() {
        return table;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFormFieldData(LinkedHashMap<String, Object> formFieldData) {
        this.formFieldData = formFieldData;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSaveUri(Uri saveUri) {
        this.saveUri = saveUri;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTable(boolean table) {
        this.table = table;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Also takes eight arguments, but a status in place of a type, so type stays null; actionType
     * comes before status in the list.
     */
    public MulImageData(String id, Uri uri, String path, String url, boolean success, String fileType, int actionType, String status) {
        this.id = id;
        this.uri = uri;
        this.path = path;
        this.url = url;
        this.success = success;
        this.fileType = fileType;
        this.status = status;
        this.actionType = actionType;
    }

    /**
     * Sets only id and type, as a placeholder that setters complete later.
     */
    public MulImageData(String id, String type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Does not set id, so an object built here has a null id until setId is called.
     */
    public MulImageData(Uri uri, String path, String url, boolean success, String fileType) {
        this.uri = uri;
        this.url = url;
        this.success = success;
        this.path = path;
        this.fileType = fileType;
    }

    /**
     * Sets only uri, url and success, leaving path and fileType null.
     */
    public MulImageData(Uri uri, String url, boolean success) {
        this.uri = uri;
        this.url = url;
        this.success = success;
    }

    /**
     * Only id is set, and every other field keeps its default.
     */
    public MulImageData(String id) {
        this.id = id;
    }

    /**
     * Matches the five-argument form without fileType, which stays null.
     */
    public MulImageData(Uri uri, String path, String url, boolean success) {
        this.uri = uri;
        this.url = url;
        this.success = success;
        this.path = path;
    }

    /**
     * The update flag sits between success and fileType, and this is the only constructor that
     * sets update.
     */
    public MulImageData(Uri uri, String path, String url, boolean success, boolean update, String fileType) {
        this.uri = uri;
        this.url = url;
        this.success = success;
        this.update = update;
        this.path = path;
        this.fileType = fileType;
    }

    /**
     * Differs from the three-argument form only by actionType, so path and fileType stay null.
     */
    public MulImageData(Uri uri, String url, boolean success, int actionType) {
        this.uri = uri;
        this.url = url;
        this.success = success;
        this.actionType = actionType;
    }
}
