/*
 * Describes one API endpoint by URL, timeout, name, version and a cacheable flag, each with a
 * getter and setter.
 */
package com.cyrobex.track.model;

public class ApiURL {
    private String url;
    private int timeOut;
    private String name;
    private String version;
    private boolean cacheable;

    /**
     * Leaves every field at its default: null strings, timeOut 0 and cacheable false.
     */
    public ApiURL() {
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public String getName() {
        return name;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Sets only URL, timeout and name; version stays null and cacheable false until their setters
     * run.
     */
    public ApiURL(String url, int timeOut, String name) {
        this.url = url;
        this.timeOut = timeOut;
        this.name = name;
    }
}
