// Stand-in for Google location services' LocationSettingsStatusCodes: the status codes a settings check fails with; see README
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/** RESOLUTION_REQUIRED (6) comes from CommonStatusCodes, as in the SDK. */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
