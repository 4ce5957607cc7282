/*
 * Gathers the login credentials, the captcha answer, device details and position into a request
 * body built by setters alone.
 */
package com.cyrobex.track.request;

/**
 * Body of login. termCondition, lat and lng are sent only when set; captchaId and
 * captchaText after the server asked for a captcha.
 */
public class LoginRequest {
    private String username;
    private String password;
    /**
     * The boxed Boolean and Doubles stay null until set. Their setters take primitives, so a value
     * once set can't be cleared back to null.
     */
    private Boolean termCondition;
    private String captchaId;
    private String captchaText;
    private Double lat;
    private Double lng;
    private String device;
    private String token;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setCaptchaText(String captchaText) {
        this.captchaText = captchaText;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTermCondition(boolean termCondition) {
        this.termCondition = termCondition;
    }

    /**
     * lat and lng are set independently, so setting only one leaves the other null.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
