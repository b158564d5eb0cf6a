/*
 * Forwards satellite counts from the deprecated GpsStatus listener API to a single
 * SatelliteCallback; SatelliteSourceFactory uses it below Android N. start keeps the callback and
 * adds one inner listener under a lock. stop removes the listener and clears the callback under
 * the same lock. The listener receives only an event code, so for status events it queries
 * LocationManager.getGpsStatus for the satellite list and counts it. Each event is handled
 * entirely inside the lock.
 */
package com.zalrotix.api.satellite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class GpsSatelliteSource implements SatelliteSource {

    private final Object lock = new Object();
    private SatelliteCallback callback;

    private LocationManager locationManager;
    private GpsStatusListener listener;

    GpsSatelliteSource(Context context) throws IllegalStateException {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void stop() {
        if (locationManager == null) return;

        synchronized (lock) {
            if (listener != null) {
                locationManager.removeGpsStatusListener(listener);
                listener = null;
            }
            callback = null;
        }
    }

    @Override
    public void start(SatelliteCallback callback) {
        // A null LocationManager makes start and stop do nothing.
        if (locationManager == null) return;
        synchronized (lock) {
            // Ignored while a listener is registered, including the new callback.
            if (listener == null) {
                this.callback = callback;
                this.listener = new GpsStatusListener();
                try {
                    locationManager.addGpsStatusListener(listener);
                } catch (SecurityException e) {
                    // After a SecurityException the listener is cleared so a later start can
                    // retry; the callback stays set.
                    listener = null;
                    //fall through
                }
            }
        }
    }

    private class GpsStatusListener implements GpsStatus.Listener {

        @SuppressLint("MissingPermission")
        @Override
        public void onGpsStatusChanged(int event) {
            // The status query also runs under the lock, so stop waits for an event in progress to
            // finish before clearing the callback.
            synchronized (lock) {
                // Event codes other than these three, such as first fix, are ignored.
                switch (event) {
                    case GpsStatus.GPS_EVENT_STARTED: {
                        if (callback != null) callback.onStarted();
                        break;
                    }
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                        //更新
                        GpsStatus status = locationManager.getGpsStatus(null);
                        Iterable<GpsSatellite> satellites = status != null ? status.getSatellites() : null;
                        // A null status or a null satellite list reports zero for both counts.
                        int satellitesCount = 0;
                        int satellitesInFixCount = 0;
                        if (satellites != null) {
                            // Example: five satellites with two usedInFix report (2, 5).
                            for (GpsSatellite satellite : satellites) {
                                satellitesCount++;
                                if (satellite.usedInFix()) satellitesInFixCount++;
                            }
                        }
                        if (callback != null) callback.onSatelliteStatusChanged(satellitesInFixCount, satellitesCount);
                        break;
                    }
                    case GpsStatus.GPS_EVENT_STOPPED: {
                        if (callback != null) callback.onStopped();
                        break;
                    }
                }
            }
        }
    }
}
