/*
 * One entry in a route listing: an id and name from the constructor, plus start and end time
 * strings, status, the driver as a DriverGetResponse, asset name and number, an attach message and
 * an assetAttach flag.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.DriverGetResponse;

public class RouteList {
    private String id;
    private String name;
    private String endTime;
    private String startTime;
    private String status;
    private DriverGetResponse driver;
    private String assetName;
    private String assetNumber;
    private String attachMsg;
    private boolean assetAttach;

    /**
     * Only id and name are assigned here and the class has no setters, so in objects built this
     * way the other fields keep their defaults: null, or false for assetAttach.
     */
    public RouteList(String id, String name) {
        this.name = name;
        this.id = id;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public String getAttachMsg() {
        return attachMsg;
    }

    public DriverGetResponse getDriver() {
        return driver;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public boolean isAssetAttach() {
        return assetAttach;
    }
}
