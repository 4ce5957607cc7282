// Stand-in for Google location services' LocationCallback: receives the updates FusedLocationProviderClient asked for; see README
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
