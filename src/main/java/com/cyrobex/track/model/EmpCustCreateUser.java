/*
 * Every field has a setter and none has a getter, so code outside this class can fill a request
 * but not read it back; any field not set stays null.
 */
package com.cyrobex.track.model;

/**
 * Request body for creating or updating a user of an employee customer.
 */
public class EmpCustCreateUser {
    private String id;
    private String name;
    private String email;
    private String empCustomerId;
    private String roleId;
    private String password;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmpCustomerId(String empCustomerId) {
        this.empCustomerId = empCustomerId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * Kept as plain text in a String for as long as this object exists.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
