// Stand-in for play-services-location's LocationRequest: the priority and the fastest interval (the
// interval when none is set) that the FusedLocationProviderClient stand-in hands on to
// android.location.LocationManager as its minimum time between updates.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;
    private long interval = 60 * 60 * 1000L;
    private long fastestInterval = -1;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    int getPriority() {
        return priority;
    }

    long getFastestInterval() {
        return fastestInterval < 0 ? interval : fastestInterval;
    }
}
