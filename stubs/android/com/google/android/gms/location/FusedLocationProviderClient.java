// Stand-in for Google location services' FusedLocationProviderClient: answers from Android's LocationManager (GPS and network providers); see README
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * As in the SDK, the calls need the location permission: without it LocationManager's
 * SecurityException comes through.
 */
public class FusedLocationProviderClient {

    /** Updates asked for, by callback, whichever client asked. */
    private static final Map<LocationCallback, Registration> REGISTRATIONS = new IdentityHashMap<>();

    private static final class Registration {
        final LocationManager manager;
        final LocationListener listener;

        Registration(LocationManager manager, LocationListener listener) {
            this.manager = manager;
            this.listener = listener;
        }
    }

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each location LocationManager reports goes to the callback on the looper (the caller's when
     * null). PRIORITY_HIGH_ACCURACY listens to GPS and network, balanced and low power to
     * network (GPS when there is none), no power to the passive provider. A callback asked for
     * again replaces its earlier request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
            Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("looper is null and the calling thread has not called Looper.prepare()");
            }
        }
        removeListener(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        for (String provider : providers(request.getPriority())) {
            locationManager.requestLocationUpdates(provider, request.getInterval(),
                    request.getSmallestDisplacement(), listener, looper);
        }
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.put(callback, new Registration(locationManager, listener));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListener(callback);
        return Tasks.forResult(null);
    }

    private void removeListener(LocationCallback callback) {
        Registration registration;
        synchronized (REGISTRATIONS) {
            registration = REGISTRATIONS.remove(callback);
        }
        if (registration != null) {
            registration.manager.removeUpdates(registration.listener);
        }
    }

    private List<String> providers(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return existing(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
            case LocationRequest.PRIORITY_NO_POWER:
                return existing(LocationManager.PASSIVE_PROVIDER);
            default:
                List<String> network = existing(LocationManager.NETWORK_PROVIDER);
                return network.isEmpty() ? existing(LocationManager.GPS_PROVIDER) : network;
        }
    }

    private List<String> existing(String... names) {
        List<String> all = locationManager.getAllProviders();
        List<String> found = new ArrayList<>();
        for (String name : names) {
            if (all.contains(name)) {
                found.add(name);
            }
        }
        return found;
    }
}
