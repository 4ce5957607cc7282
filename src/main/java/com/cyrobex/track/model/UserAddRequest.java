/*
 * Collects the fields of a new or edited user as a request body; id and className are the only
 * fields that can be read back. The primitive booleans throughRoute and dar always carry a value,
 * false by default. The boxed start and end stay null until their setters run.
 */
package com.cyrobex.track.model;

import java.util.List;

/**
 * Body of user/add. start and end (milliseconds) are sent only for a time-restricted role.
 */
public class UserAddRequest {
    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private boolean throughRoute;
    private String roleId;
    private boolean dar;
    /**
     * setStart and setEnd take a primitive long that is autoboxed, so once set, neither can be put
     * back to null.
     */
    private Long start;
    private Long end;
    /**
     * Both id lists are stored as passed, not copied, so later changes to the caller's list show
     * in this body.
     */
    private List<String> geoFenceIds;
    private List<String> assetIds;
    private String className;
    private String password;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setThroughRoute(boolean throughRoute) {
        this.throughRoute = throughRoute;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setDar(boolean dar) {
        this.dar = dar;
    }

    public void setGeoFenceIds(List<String> geoFenceIds) {
        this.geoFenceIds = geoFenceIds;
    }

    public void setAssetIds(List<String> assetIds) {
        this.assetIds = assetIds;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
