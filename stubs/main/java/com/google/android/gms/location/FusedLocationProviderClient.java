// Stand-in for play-services-location's FusedLocationProviderClient (the Google Play services app's
// fused provider, which no machine here has). It hands on to android.location.LocationManager: the
// last location is the newest last known GPS/network fix; updates come from the GPS provider for high
// accuracy (network otherwise, or whichever of the two is enabled) and reach the caller's
// PendingIntent as a LocationResult, each location marked with the provider "fused".
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private static final String FUSED = "fused";
    /** Updates in force, by the PendingIntent they are delivered to (shared by every client). */
    private static final Map<PendingIntent, LocationListener> requests = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location last = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return Tasks.forResult(last == null ? null : fused(last));
    }

    /** Replaces any earlier request for the same PendingIntent. */
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        removeLocationUpdates(callbackIntent);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fillIn = new Intent();
                LocationResult.put(fillIn, Collections.singletonList(fused(location)));
                try {
                    callbackIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    removeLocationUpdates(callbackIntent);
                }
            }
        };
        synchronized (requests) {
            requests.put(callbackIntent, listener);
        }
        locationManager.requestLocationUpdates(provider(request), request.getFastestInterval(), 0f, listener,
                Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
        LocationListener listener;
        synchronized (requests) {
            listener = requests.remove(callbackIntent);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private String provider(LocationRequest request) {
        String first = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String second = first.equals(LocationManager.GPS_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        return !locationManager.isProviderEnabled(first) && locationManager.isProviderEnabled(second) ? second : first;
    }

    private static Location fused(Location location) {
        Location copy = new Location(location);
        copy.setProvider(FUSED);
        return copy;
    }
}
