/*
 * Carries the data returned for a customer: identity strings, the customer's accounts, and many
 * lookup tables (string maps and lists of KeyValue, TrackStatus, FormFieldType and similar), plus
 * a few numbers and flags. It extends GenericResponse, so the inherited status fields travel with
 * it. Most collections start empty rather than null, so readers can iterate them without a null
 * check. Setters swap in a whole collection, and getters hand out the stored collection itself, so
 * adding to a returned list or map changes this response. Only some fields have setters; within
 * this class the others keep their initial values.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.DocumentType;
import com.cyrobex.track.model.FormFeature;
import com.cyrobex.track.model.FormFieldType;
import com.cyrobex.track.model.Interval;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.LayoutDetails;
import com.cyrobex.track.model.Notification;
import com.cyrobex.track.model.Reminder;
import com.cyrobex.track.model.Schedule;
import com.cyrobex.track.model.TrackStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerResponse extends GenericResponse {

	private String id;
	private String customerId;
	private String accountId;
	private String firstName;
	private String lastName;
	private String email;
	/**
	 * Starts as an empty ArrayList; setAccounts replaces the reference, so passing null there
	 * makes getAccounts return null.
	 */
	private List<Account> accounts = new ArrayList<Account>();
	private String permissions;
	private String appSessionId;
	/**
	 * String-to-string lookup that starts empty; setAlertFilters replaces the whole map rather
	 * than merging into it.
	 */
	private Map<String, String> alertFilters = new HashMap<String, String>();
	private Map<String, String> accessTypes = new HashMap<String, String>();
	private Map<String, String> fuel = new HashMap<String, String>();
	/**
	 * There is no setter, so entries can only be added through the list that getBloodgrp returns.
	 */
	private List<String> bloodgrp = new ArrayList<String>();
	private Map<String, String> gender = new HashMap<>();
	private Map<String, String> feedTypes = new HashMap<>();
	private Map<String, String> assetTypes = new HashMap<String, String>();
	private Map<String, String> assetTypesImg = new HashMap<String, String>();
	/**
	 * Task and expense statuses follow the same pattern: no setter, and contents are added through
	 * the list the getter returns.
	 */
	private List<TrackStatus> taskStatus = new ArrayList<>();
	private List<TrackStatus> expenseStatus = new ArrayList<>();
	private Map<String, String> tagTypes = new HashMap<String, String>();
	private List<DocumentType> documentTypes = new ArrayList<DocumentType>();
	private List<AppChannel> channels = new ArrayList<AppChannel>();
	private List<AppLocale> appLocales = new ArrayList<AppLocale>();
	private Map<String, String> employeeRoles = new HashMap<String, String>();
	private List<FormFieldType> fieldType = new ArrayList<FormFieldType>();
	private List<FormFieldType> custFieldType = new ArrayList<FormFieldType>();
	private Map<String, String> reportTypes = new HashMap<String, String>();
	private AppSettings appSettings;
	/**
	 * Unlike its neighbours this list has no initializer, so getCustomerUserLeaveType returns null
	 * until something assigns the field.
	 */
	private List<KeyValue> customerUserLeaveType;
	private Map<String, String> leaveStatus = new HashMap<String, String>();
	private List<KeyValue> dateRange = new ArrayList<KeyValue>();
	/**
	 * Boxed Double, so a coordinate that was never set reads as null rather than 0.0; unboxing it
	 * into a primitive double would then throw NullPointerException.
	 */
	private Double lat;
	private Double lng;
	private Map<String, String> tagEntity = new HashMap<String, String>();
	private List<KeyValue> punchCondition = new ArrayList<>();
	private List<KeyValue> empCustomerStatus = new ArrayList<>();
	private List<KeyValue> itemStatus = new ArrayList<>();
	private List<FormFeature> formFeatures = new ArrayList<FormFeature>();
	private List<Interval> interval = new ArrayList<>();
	/**
	 * Plain ints, so both read 0 until setImgHeight or setImgWidth is called.
	 */
	private int imgHeight;
	private int imgWidth;
	private Notification notification;
	private List<KeyValue> formDataType = new ArrayList<KeyValue>();
	private List<FormFeature> serviceFormFeatures = new ArrayList<FormFeature>();
	private List<KeyValue> signUpStatus = new ArrayList<KeyValue>();
	/**
	 * Defaults of 5 and 60; neither field has a setter, so within this class they stay at these
	 * values.
	 */
	private int visitorDetailTime = 5;
	private int visitorWaitingTime = 60;
	/**
	 * No setter, so within this class this stays 0.
	 */
	private int soundFrequency;
	/**
	 * Boolean wrappers: null here means not provided, which is distinct from false, and unboxing a
	 * null one into a boolean throws NullPointerException.
	 */
	private Boolean stoppages;
	private Boolean chgPassBlock;
	private String domesticHelpEntryPrefix;
	private Boolean notifyChangeType;
	/**
	 * Declared without an access modifier, so other classes in com.cyrobex.track.response can read
	 * and assign it directly, unlike the private fields.
	 */
	List<KeyValue> visitorEntryStatus = new ArrayList<KeyValue>();
	private String broadcastRoleFilterHint;
	/**
	 * Primitive, so it reads false until setAssetShare is called.
	 */
	private boolean assetShare;
	private String captchaId;
	private String captchaImg;
	private List<KeyValue> currencies = new ArrayList<KeyValue>();
	private List<KeyValue> distanceUnits = new ArrayList<>();
	private List<LayoutDetails> noteTypes = new ArrayList<>();
	/**
	 * Starts at 5 and has no setter here.
	 */
	private int dropDownLimit = 5;
	private List<Schedule> routeSchedule = new ArrayList<>();
	private List<KeyValue> notificationGroupType = new ArrayList<>();
	private List<KeyValue> mapLocales = new ArrayList<KeyValue>();
	/**
	 * Starts as an empty HashMap and has only a getter, so entries are added through the returned
	 * map.
	 */
	private Map<String, String> localeData = new HashMap<String, String>();
	private List<String> supportQuery = new ArrayList<String>();
	private List<KeyValue> documentTypeEntity = new ArrayList<>();
	private Reminder reminder;
	/**
	 * Neither this flag nor darEnable below has a setter; within this class both stay false.
	 */
	private boolean conditionalFields;
	
	private boolean darEnable;
	
	public boolean isDarEnable() {
		return darEnable;
	}

	public List<KeyValue> getDistanceUnits() {
		return distanceUnits;
	}

	public boolean isConditionalFields() {
		return conditionalFields;
	}

	public List<KeyValue> getDocumentTypeEntity() {
		return documentTypeEntity;
	}

	public List<LayoutDetails> getNoteTypes() {
		return noteTypes;
	}

	public List<String> getSupportQuery() {
		return supportQuery;
	}

	public List<KeyValue> getMapLocales() {
		return mapLocales;
	}

	public Map<String, String> getLocaleData() {
		return localeData;
	}

	public boolean isAssetShare() {
		return assetShare;
	}

	public void setAssetShare(boolean assetShare) {
		this.assetShare = assetShare;
	}

	public String getCaptchaId() {
		return captchaId;
	}

	public String getCaptchaImg() {
		return captchaImg;
	}

	public String getBroadcastRoleFilterHint() {
		return broadcastRoleFilterHint;
	}

	public int getVisitorWaitingTime() {
		return visitorWaitingTime;
	}

	public int getVisitorDetailTime() {
		return visitorDetailTime;
	}

	public List<KeyValue> getSignUpStatus() {
		return signUpStatus;
	}

	public List<FormFeature> getServiceFormFeatures() {
		return serviceFormFeatures;
	}

	public List<KeyValue> getFormDataType() {
		return formDataType;
	}

	public List<FormFeature> getFormFeatures() {
		return formFeatures;
	}

	public Notification getNotification() {
		return notification;
	}

	public List<KeyValue> getEmpCustomerStatus() {
		return empCustomerStatus;
	}

	public List<KeyValue> getPunchCondition() {
		return punchCondition;
	}

	public Map<String, String> getTagEntity() {
		return tagEntity;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public List<KeyValue> getDateRange() {
		return dateRange;
	}

	public Map<String, String> getLeaveStatus() {
		return leaveStatus;
	}

	/**
	 * May return null, because the field has no initializer.
	 */
	public List<KeyValue> getCustomerUserLeaveType() {
		return customerUserLeaveType;
	}

	public String getPermissions() {
		return permissions;
	}

	public Map<String, String> getAccessTypes() {
		return accessTypes;
	}

	public String getAccountId() {
		return accountId;
	}

	public List<TrackStatus> getTaskStatus() {
		return taskStatus;
	}

	public List<TrackStatus> getExpenseStatus() {
		return expenseStatus;
	}

	public AppSettings getAppSettings() {
		return appSettings;
	}

	public String getAppSessionId() {
		return appSessionId;
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	public String getCustomerId() {
		return customerId;
	}

	public Map<String, String> getAlertFilters() {
		return alertFilters;
	}

	public Map<String, String> getFuel() {
		return fuel;
	}

	public Map<String, String> getAssetTypes() {
		return assetTypes;
	}

	public Map<String, String> getAssetTypesImg() {
		return assetTypesImg;
	}

	public List<DocumentType> getDocumentTypes() {
		return documentTypes;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getId() {
		return id;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * Stores the caller's map reference as is, so later changes to that map show through
	 * getAccessTypes.
	 */
	public void setAccessTypes(Map<String, String> accessTypes) {
		this.accessTypes = accessTypes;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}

	public void setAlertFilters(Map<String, String> alertFilters) {
		this.alertFilters = alertFilters;
	}

	public void setAppSessionId(String appSessionId) {
		this.appSessionId = appSessionId;
	}

	public void setAppSettings(AppSettings appSettings) {
		this.appSettings = appSettings;
	}

	public void setAssetTypes(Map<String, String> assetTypes) {
		this.assetTypes = assetTypes;
	}

	public void setAssetTypesImg(Map<String, String> assetTypesImg) {
		this.assetTypesImg = assetTypesImg;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setDocumentTypes(List<DocumentType> documentTypes) {
		this.documentTypes = documentTypes;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setFuel(Map<String, String> fuel) {
		this.fuel = fuel;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Permissions are held as one String, not as a collection.
	 */
	public void setPermissions(String persm) {
		this.permissions = persm;
	}

	public List<AppChannel> getChannels() {
		return channels;
	}

	public void setChannels(List<AppChannel> channels) {
		this.channels = channels;
	}

	public Map<String, String> getEmployeeRoles() {
		return employeeRoles;
	}

	public void setEmployeeRoles(Map<String, String> employeeRoles) {
		this.employeeRoles = employeeRoles;
	}

	public List<String> getBloodgrp() {
		return bloodgrp;
	}

	public Map<String, String> getGender() {
		return gender;
	}

	public void setGender(Map<String, String> gender) {
		this.gender = gender;
	}

	public Map<String, String> getFeedTypes() {
		return feedTypes;
	}

	public List<FormFieldType> getFieldType() {
		return fieldType;
	}

	public List<FormFieldType> getCustFieldType() {
		return custFieldType;
	}

	public Map<String, String> getTagTypes() {
		return tagTypes;
	}

	public Map<String, String> getReportTypes() {
		return reportTypes;
	}

	public List<Interval> getInterval() {
		return interval;
	}

	public String getDomesticHelpEntryPrefix() {
		return domesticHelpEntryPrefix;
	}

	public Boolean getNotifyChangeType() {
		return notifyChangeType;
	}

	public List<AppLocale> getAppLocales() {
		return appLocales;
	}

	public void setAppLocales(List<AppLocale> appLocales) {
		this.appLocales = appLocales;
	}

	public Boolean getStoppages() {
		return stoppages;
	}

	public void setReportTypes(Map<String, String> reportTypes) {
		this.reportTypes = reportTypes;
	}

	public Reminder getReminder() {
		return reminder;
	}

	public List<KeyValue> getItemStatus() {
		return itemStatus;
	}

	public List<KeyValue> getVisitorEntryStatus() {
		return visitorEntryStatus;
	}

	public Boolean getChgPassBlock() {
		return chgPassBlock;
	}

	public List<KeyValue> getCurrencies() {
		return currencies;
	}

	public int getDropDownLimit() {
		return dropDownLimit;
	}

	public List<Schedule> getRouteSchedule() {
		return routeSchedule;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public int getSoundFrequency() {
		return soundFrequency;
	}

	/**
	 * No range check: zero or negative values are stored as given, and the same holds for
	 * setImgWidth.
	 */
	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	/**
	 * Returns the live list; because there is no setter, appending to it is the only way this
	 * class's list gains entries.
	 */
	public List<KeyValue> getNotificationGroupType() {
		return notificationGroupType;
	}

}
