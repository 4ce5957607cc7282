// Stand-in for Google location services' SettingsClient: checks location settings against Android's LocationManager providers; see README
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * Succeeds when the providers the requests need are on: GPS for PRIORITY_HIGH_ACCURACY, GPS
     * or network otherwise. If they are off, fails with a ResolvableApiException
     * (RESOLUTION_REQUIRED) whose resolution opens the location settings; if the device lacks
     * them, with an ApiException (SETTINGS_CHANGE_UNAVAILABLE).
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        boolean needGps = false;
        boolean needAny = false;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                needGps = true;
            }
            if (locationRequest.getPriority() != LocationRequest.PRIORITY_NO_POWER) {
                needAny = true;
            }
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean hasGps = manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        boolean hasNetwork = manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
        boolean gpsOn = hasGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkOn = hasNetwork && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean satisfied = needGps ? gpsOn : !needAny || gpsOn || networkOn;
        if (satisfied) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        boolean unavailable = needGps ? !hasGps : !hasGps && !hasNetwork;
        if (unavailable) {
            return Tasks.forException(new ApiException(new Status(
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                    "location providers unavailable")));
        }
        PendingIntent resolution = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(new Status(
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "location is off", resolution)));
    }
}
