/*
 * One sign-up record with email, id, name, created and statusUpdated strings, a status with its
 * color, the customer's name and thumb, and a label.
 */
package com.cyrobex.track.model;

public class SignUp {
    private String email;
    private String id;
    private String created;
    private String status;
    private String statusColor;
    private String name;
    private String customerName;
    private String customerThumb;
    private String statusUpdated;
    private String label;

    public String getCreated() {
        return created;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerThumb() {
        return customerThumb;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getStatusUpdated() {
        return statusUpdated;
    }

    /**
     * label is the only field with a setter, so it is the one value callers can change on an
     * existing object; the rest are exposed through getters only.
     */
    public void setLabel(String label) {
        this.label = label;
    }
}
