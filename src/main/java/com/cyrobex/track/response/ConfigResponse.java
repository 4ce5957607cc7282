/*
 * Bundles start-up configuration: supported locales, the customer, UI settings, API URLs keyed by
 * String, label maps for days, weeks and task filters, timing values, and sign-up, OTP and terms
 * flags. Only customer has a setter; every other field is read through a getter and keeps its
 * initializer unless filled another way.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ApiURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigResponse extends GenericResponse {
	private List<AppLocale> appLocales = new ArrayList<AppLocale>();

	private String block;
	private String bucket;
	private CustomerResponse customer;
	private LinkedHashMap<String, String> days = new LinkedHashMap<>();
	/**
	 * Defaults to "en" when nothing else is supplied.
	 */
	private String defaultLocale = "en";
	private boolean assetShare;
	/**
	 * These initializers evaluate to 60000 for heartbeat and 30000 for live.
	 */
	private int heartbeat = 60 * 1000;
	private int live = 30 * 1000;
	private boolean loggedIn;
	private String otpHint;
	private String otpLabel;
	private int resendTime;
	private String signupThrough;
	private boolean termCondition;
	private String termConditionUrl;
	private LinkedHashMap<String, String> taskFilters = new LinkedHashMap<>();
	private MobileAppUI ui;
	/**
	 * A plain HashMap, so unlike days, weeks and taskFilters its iteration order is not defined.
	 */
	private Map<String, ApiURL> urls = new HashMap<String, ApiURL>();
	private LinkedHashMap<String, String> weeks = new LinkedHashMap<>();

	public List<AppLocale> getAppLocales() {
		return appLocales;
	}

	public String getBlock() {
		return block;
	}

	public String getBucket() {
		return bucket;
	}

	public CustomerResponse getCustomer() {
		return customer;
	}

	/**
	 * Returns the LinkedHashMap under the HashMap type; the object still keeps insertion order,
	 * but the signature does not promise it.
	 */
	public HashMap<String, String> getDays() {
		return days;
	}

	public String getDefaultLocale() {
		return defaultLocale;
	}

	public int getHeartbeat() {
		return heartbeat;
	}

	public int getLive() {
		return live;
	}

	public String getOtpHint() {
		return otpHint;
	}

	public String getOtpLabel() {
		return otpLabel;
	}

	public int getResendTime() {
		return resendTime;
	}

	public String getSignupThrough() {
		return signupThrough;
	}

	public LinkedHashMap<String, String> getTaskFilters() {
		return taskFilters;
	}

	public String getTermConditionUrl() {
		return termConditionUrl;
	}

	public MobileAppUI getUi() {
		return ui;
	}

	public Map<String, ApiURL> getUrls() {
		return urls;
	}

	/**
	 * As with getDays, a LinkedHashMap is returned as a HashMap, with insertion order kept.
	 */
	public HashMap<String, String> getWeeks() {
		return weeks;
	}

	public boolean isAssetShare() {
		return assetShare;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public boolean isTermCondition() {
		return termCondition;
	}

	public void setCustomer(CustomerResponse customer) {
		this.customer = customer;
	}
}
