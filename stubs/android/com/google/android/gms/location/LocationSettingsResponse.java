// Stand-in for Google location services' LocationSettingsResponse: the answer when the device's location settings suffice; see README
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
