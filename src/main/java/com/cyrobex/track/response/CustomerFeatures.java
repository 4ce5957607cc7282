/*
 * A set of on/off feature switches for a customer. Ten start on (places, geoTag, immobilizer,
 * trips, assetGroup, assetShare, and the asset, alert, feeds and vehicles filters) and eleven
 * start off, so a freshly created instance, such as the one Account builds, already enables those
 * ten. Only seven flags have setters: assetGroup, cluster, geoTag, immobilizer, places, traffic
 * and trips.
 */
package com.cyrobex.track.response;

public class CustomerFeatures {

	/**
	 * False by default, like every flag without an initializer; cluster and traffic are the only
	 * off-by-default flags that have setters.
	 */
	private boolean cluster;

	/**
	 * The employee flags and routes have no setters, so this class gives no way to turn them on.
	 */
	private boolean employeeCustomerApp;
	private boolean employee;
	private boolean employeeOrder;
	private boolean employeeDocumentType;
	private boolean employeeTrack;
	private boolean routes;

	private boolean traffic;
	private boolean places = true;
	private boolean geoTag = true;
	private boolean immobilizer = true;
	private boolean trips = true;
	private boolean employeeTaskReminder;
	private boolean assetGroup = true;
	private boolean assetShare = true;
	private boolean assetFilter = true;
	private boolean alertFilter = true;
	private boolean feedsFilter = true;
	private boolean vehiclesFilter = true;
	/**
	 * Explicitly false, which matches the default for a boolean field; it has a getter only.
	 */
	private boolean schoolUser = false;
	private boolean employeeServiceRequest;

	public boolean isAlertFilter() {
		return alertFilter;
	}

	public boolean isAssetFilter() {
		return assetFilter;
	}

	public boolean isAssetGroup() {
		return assetGroup;
	}

	public boolean isAssetShare() {
		return assetShare;
	}

	public boolean isCluster() {
		return cluster;
	}

	public boolean isEmployee() {
		return employee;
	}

	public boolean isEmployeeCustomerApp() {
		return employeeCustomerApp;
	}

	public boolean isEmployeeDocumentType() {
		return employeeDocumentType;
	}

	public boolean isEmployeeOrder() {
		return employeeOrder;
	}

	public boolean isEmployeeServiceRequest() {
		return employeeServiceRequest;
	}

	public boolean isEmployeeTaskReminder() {
		return employeeTaskReminder;
	}

	public boolean isEmployeeTrack() {
		return employeeTrack;
	}

	public boolean isFeedsFilter() {
		return feedsFilter;
	}

	public boolean isGeoTag() {
		return geoTag;
	}

	public boolean isImmobilizer() {
		return immobilizer;
	}

	public boolean isPlaces() {
		return places;
	}

	public boolean isRoutes() {
		return routes;
	}

	public boolean isSchoolUser() {
		return schoolUser;
	}

	public boolean isTraffic() {
		return traffic;
	}

	public boolean isTrips() {
		return trips;
	}

	public boolean isVehiclesFilter() {
		return vehiclesFilter;
	}

	public void setAssetGroup(boolean assetGroup) {
		this.assetGroup = assetGroup;
	}

	public void setCluster(boolean cluster) {
		this.cluster = cluster;
	}

	public void setGeoTag(boolean geoTag) {
		this.geoTag = geoTag;
	}

	public void setImmobilizer(boolean immobilizer) {
		this.immobilizer = immobilizer;
	}

	public void setPlaces(boolean places) {
		this.places = places;
	}

	public void setTraffic(boolean traffic) {
		this.traffic = traffic;
	}

	public void setTrips(boolean trips) {
		this.trips = trips;
	}

}
