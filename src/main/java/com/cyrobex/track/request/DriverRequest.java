/*
 * Collects a driver's name, address, contact, thumb and status, plus attendant and helper names
 * and a helper number. Every field is a String filled through its own setter, with no getters or
 * constructor. Any field not set stays null.
 */
package com.cyrobex.track.request;

public class DriverRequest {

    private String attendantName;

    private String helperName;

    /**
     * The helper number is kept as a String, so its formatting and leading zeros pass through
     * unchanged.
     */
    private String helperNo;

    private String name;

    private String address;

    private String thumb;

    private String contact;

    private String status;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAttendantName(String attendantName) {
        this.attendantName = attendantName;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setHelperName(String helperName) {
        this.helperName = helperName;
    }

    public void setHelperNo(String helperNo) {
        this.helperNo = helperNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

}
