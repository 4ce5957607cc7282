/*
 * Carries a user's identity, role, status and login data, plus flag fields, asset and geo-target
 * maps, and start and end values. It extends GenericResponse, so it inherits whatever that type
 * declares. Most fields are read-only here. Setters exist only for email, first and last name,
 * getAPI, id, last login and type, so the other fields stay at their defaults unless populated
 * elsewhere.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.HashMap;

/**
 * Inherits from GenericResponse, so an instance can be passed wherever that type is expected.
 */
public class UserResponse extends GenericResponse {

    /**
     * The field is named getAPI, so its accessor follows the boolean bean pattern: isGetAPI reads
     * it and setGetAPI writes it.
     */
    private boolean getAPI;

    private boolean delete;

    /**
     * Both maps start empty rather than null. Their getters return the live maps, so a caller's
     * puts change this object.
     */
    private HashMap<String,String> assets = new HashMap<>();

    private boolean dar;

    private String id;

    private String name;

    private String firstName;

    private String lastName;

    private String status;

    private String className;

    private String type;

    private String thumb;

    private String role;

    private String roleId;

    private String roleTitle;

    private String email;


    /**
     * A boxed Long next to the string lastLogin. It is null until populated, and unboxing it then
     * throws.
     */
    private Long lastL;

    private String lastLogin;

    private HashMap<String, String> geoTargets = new HashMap<>();

    /**
     * Start and end are boxed Longs with no setters, so they read as null unless populated from
     * outside these methods.
     */
    private Long start;

    private Long end;


    public HashMap<String, String> getAssets() {
        return assets;
    }

    public String getClassName() {
        return className;
    }

    public String getEmail() {
        return email;
    }

    public Long getEnd() {
        return end;
    }

    public String getFirstName() {
        return firstName;
    }

    public HashMap<String, String> getGeoTargets() {
        return geoTargets;
    }

    public String getId() {
        return id;
    }

    public Long getLastL() {
        return lastL;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleTitle() {
        return roleTitle;
    }

    public Long getStart() {
        return start;
    }

    public String getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public String getType() {
        return type;
    }

    /**
     * The three primitive flags default to false.
     */
    public boolean isDar() {
        return dar;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isGetAPI() {
        return getAPI;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGetAPI(boolean getAPI) {
        this.getAPI = getAPI;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setType(String type) {
        this.type = type;
    }

}
