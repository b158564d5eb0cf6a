/*
 * Forwards satellite counts from the GnssStatus callback API to a single SatelliteCallback. start
 * stores the callback and registers one inner listener under a lock. stop unregisters that
 * listener and clears the callback under the same lock. Listener events check the callback under
 * the lock before forwarding, so once stop returns the cleared callback is not invoked again.
 * Satellite counting happens outside the lock.
 */
package com.zalrotix.api.satellite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationManager;

public class GnssSatelliteSource implements SatelliteSource {

    private final Object lock = new Object();
    private SatelliteCallback callback;
    private Context context;

    private LocationManager locationManager;
    private GnssStatusCallback listener;

    GnssSatelliteSource(Context context) throws IllegalStateException {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void stop() {
        // A null LocationManager makes both start and stop do nothing.
        if (locationManager == null) return;

        synchronized (lock) {
            if (listener != null) {
                locationManager.unregisterGnssStatusCallback(listener);
                listener = null;
            }
            callback = null;
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void start(SatelliteCallback callback) {
        if (locationManager == null) return;

        synchronized (lock) {
            // A second start while registered is ignored, new callback included, so switching
            // callbacks needs stop first.
            if (listener == null) {
                this.callback = callback;
                this.listener = new GnssStatusCallback();
                try {
                    locationManager.registerGnssStatusCallback(listener);
                } catch (SecurityException e) {
                    listener = null;
                    //fall through
                }
            }
        }
    }

    /**
     * GnssStatus.Callback exists from API 24, and SatelliteSourceFactory only builds this source
     * from Android N.
     */
    @TargetApi(24)
    private class GnssStatusCallback extends GnssStatus.Callback {
        @Override
        public void onStarted() {
            synchronized (lock) {
                if (callback != null) callback.onStarted();
            }
        }

        @Override
        public void onStopped() {
            synchronized (lock) {
                if (callback != null) callback.onStopped();
            }
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // Example: twelve satellites with seven flagged usedInFix report (7, 12); the in-fix
            // count goes first.
            int satellitesCount = status.getSatelliteCount();
            int satellitesInFixCount = 0;
            int count = status.getSatelliteCount();
            for (int i = 0; i < count; i++) {
                if (status.usedInFix(i)) satellitesInFixCount++;
            }
            synchronized (lock) {
                if (callback != null) callback.onSatelliteStatusChanged(satellitesInFixCount, satellitesCount);
            }
        }
    }
}
