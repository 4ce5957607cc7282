/*
 * User preferences: sound and cluster flags, locale and map locale strings, and int codes for push
 * and alert ringtones, each with a getter and a setter.
 */
package com.cyrobex.track.model;

public class Settings {

    private boolean sound;
    private boolean cluster;
    private String locale;
    private String mapLocale;
    /**
     * Both ringtone codes default to 0 until set.
     */
    private int pushRingtone;
    private int alertRingtone;

    public int getAlertRingtone() {
        return alertRingtone;
    }

    public String getLocale() {
        return locale;
    }

    public String getMapLocale() {
        return mapLocale;
    }

    public int getPushRingtone() {
        return pushRingtone;
    }

    public boolean isCluster() {
        return cluster;
    }

    public boolean isSound() {
        return sound;
    }

    /**
     * Unlike the other setters, this one returns the value it stored, so int r =
     * s.setAlertRingtone(3) leaves 3 in both r and alertRingtone.
     */
    public int setAlertRingtone(int alertRingtone) {
        this.alertRingtone = alertRingtone;
        return alertRingtone;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setMapLocale(String mapLocale) {
        this.mapLocale = mapLocale;
    }

    public void setPushRingtone(int pushRingtone) {
        this.pushRingtone = pushRingtone;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }
}
