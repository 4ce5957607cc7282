/*
 * A read-only set of account settings: the callback switch and URL, the dar flag with its hour,
 * the distance unit, the time zone with its choices, and the share-notification flags, all exposed
 * through getters with no setters.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

import java.util.List;

public class AccountSettingResponse extends GenericResponse {
	private boolean apiConfig;
	private boolean callBackSwitch;
	private String callBackURL;
	private boolean dar;
	/**
	 * Integer rather than int, so this is null when unset, and unboxing it to int would throw.
	 */
	private Integer darhourOfDay;
	private KeyValue distanceUnit;
	private String nMsg;
	private boolean shareNotification;
	private boolean shareNotificationShow;
	private KeyValue timeZone;
	/**
	 * Unlike the list fields in the other responses here, this starts as null rather than empty,
	 * so callers must check it before iterating.
	 */
	private List<KeyValue> timeZoneList;

	public String getCallBackURL() {
		return callBackURL;
	}

	public Integer getDarhourOfDay() {
		return darhourOfDay;
	}

	public KeyValue getDistanceUnit() {
		return distanceUnit;
	}

	public KeyValue getTimeZone() {
		return timeZone;
	}

	public List<KeyValue> getTimeZoneList() {
		return timeZoneList;
	}

	public String getnMsg() {
		return nMsg;
	}

	public boolean isApiConfig() {
		return apiConfig;
	}

	public boolean isCallBackSwitch() {
		return callBackSwitch;
	}

	public boolean isDar() {
		return dar;
	}

	public boolean isShareNotification() {
		return shareNotification;
	}

	public boolean isShareNotificationShow() {
		return shareNotificationShow;
	}

}
