/*
 * Holds app-side preferences: the cluster toggle, locale, ringtone choices as ints, a ringtone
 * list, a sound PushSettings, and per-key PushSettings maps for fleet and employee pushes. Setters
 * cover most scalars and both maps, but skipTones, sound and ringtone have getters only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Ringtone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSettings {
	private int alertRingtone;
	private boolean cluster;
	private int empPushRingtone;
	/**
	 * Boolean objects, so employeePush and fleetPush are null until set, a third state besides
	 * true and false; auto-unboxing a null here throws NullPointerException.
	 */
	private Boolean employeePush;
	private Boolean fleetPush;
	private String locale;
	private int pushRingtone;
	private boolean skipTones;
	private PushSettings sound;
	/**
	 * Both maps start as empty HashMaps keyed by String, so their iteration order is not defined;
	 * their setters replace the whole map rather than merging into it.
	 */
	private Map<String, PushSettings> fleetPushSettings = new HashMap<String, PushSettings>();
	private Map<String, PushSettings> empPushSettings = new HashMap<String, PushSettings>();
	/**
	 * Starts empty and has no setter, so changes go through the list that getRingtone returns.
	 */
	private List<Ringtone> ringtone = new ArrayList<Ringtone>();

	public int getAlertRingtone() {
		return alertRingtone;
	}

	public int getEmpPushRingtone() {
		return empPushRingtone;
	}

	public Map<String, PushSettings> getEmpPushSettings() {
		return empPushSettings;
	}

	public Boolean getEmployeePush() {
		return employeePush;
	}

	public Boolean getFleetPush() {
		return fleetPush;
	}

	public Map<String, PushSettings> getFleetPushSettings() {
		return fleetPushSettings;
	}

	public String getLocale() {
		return locale;
	}

	public int getPushRingtone() {
		return pushRingtone;
	}

	public List<Ringtone> getRingtone() {
		return ringtone;
	}

	public PushSettings getSound() {
		return sound;
	}

	public boolean isCluster() {
		return cluster;
	}

	public boolean isSkipTones() {
		return skipTones;
	}

	public void setAlertRingtone(int alertRingtone) {
		this.alertRingtone = alertRingtone;
	}

	public void setCluster(boolean cluster) {
		this.cluster = cluster;
	}

	public void setEmpPushRingtone(int empPushRingtone) {
		this.empPushRingtone = empPushRingtone;
	}

	public void setEmpPushSettings(Map<String, PushSettings> empPushSettings) {
		this.empPushSettings = empPushSettings;
	}

	public void setEmployeePush(Boolean employeePush) {
		this.employeePush = employeePush;
	}

	public void setFleetPush(Boolean fleetPush) {
		this.fleetPush = fleetPush;
	}

	public void setFleetPushSettings(Map<String, PushSettings> fleetPushSettings) {
		this.fleetPushSettings = fleetPushSettings;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setPushRingtone(int pushRingtone) {
		this.pushRingtone = pushRingtone;
	}

}
