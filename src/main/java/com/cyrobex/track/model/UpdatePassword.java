/*
 * Holds the old, new and confirmation passwords as a write-only request body. Nothing here checks
 * that the new and confirmation values match.
 */
package com.cyrobex.track.model;

/**
 * Body of update_password.
 */
public class UpdatePassword {
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
