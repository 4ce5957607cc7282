package com.cyrobex.track.request;

/**
 * Body of an admin's password reset for another user; forceLogout ends that user's
 * sessions.
 */
public class UserResetPassRequest {
    private String password;
    private String confirmPassword;
    private String userId;
    private boolean forceLogout;

    public UserResetPassRequest(String password, String confirmPassword, String userId, boolean forceLogout) {
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.userId = userId;
        this.forceLogout = forceLogout;
    }
}
