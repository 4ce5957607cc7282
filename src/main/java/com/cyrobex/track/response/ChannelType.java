/*
 * Lists every channel kind an AppChannel can have; name() and valueOf use these spellings exactly
 * as written.
 */
package com.cyrobex.track.response;

public enum ChannelType {
	html_intenal,
	html_external,
	store,
	feedback,
	dashboard,
	vehicles,
	logout,
	messages,
	report,
	settings,
	alerts,
	trips,
	places,
	geofence,
	admin,
	assets,
	asset_groups,
	insights,
	reportV2,
	call_phone,
	documents,
	routes,
	parent,
	route,
	fuel_setting,
	trackers,
	driver
}
