package com.cyrobex.track.request;

/**
 * Body of update_profile. classNameR asks the server to remove the class name.
 */
public class ProfileRequest {
    private String firstName;
    private String lastName;
    private String className;
    private boolean classNameR;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassNameR(boolean classNameR) {
        this.classNameR = classNameR;
    }
}
