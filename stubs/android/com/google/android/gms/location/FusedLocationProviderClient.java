// A plain stand-in for Google Play services location (com.google.android.gms.location), a Google
// service that can't run here (no Play services).
// The fused client takes its fixes from Android's LocationManager: for each request it listens to
// the GPS and network providers at the requested interval, hands over the freshest last known fix
// once right away, and delivers every fix to the callback on the given looper. On Robolectric the
// fixes are those a run or test sets through ShadowLocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    /** One registration per callback across clients, as a callback is the key of its updates. */
    private static final Map<LocationCallback, LocationListener> REGISTRATIONS =
            Collections.synchronizedMap(new HashMap<LocationCallback, LocationListener>());

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
                                             Looper looper) {
        removeLocationUpdates(callback);
        if (looper == null) looper = Looper.myLooper();
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(callback, this, location);
            }
        };
        REGISTRATIONS.put(callback, listener);
        Location lastKnown = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.getAllProviders().contains(provider)) continue;
            // Only the interval is used; Play services also honours priority and the request's
            // other settings.
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (lastKnown == null || known.getTime() > lastKnown.getTime())) lastKnown = known;
        }
        if (lastKnown != null) {
            final Location first = lastKnown;
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    deliver(callback, listener, first);
                }
            });
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = REGISTRATIONS.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }

    private static void deliver(LocationCallback callback, LocationListener listener, Location location) {
        // Fixes still on their way after removeLocationUpdates are dropped.
        if (REGISTRATIONS.get(callback) != listener) return;
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }
}
