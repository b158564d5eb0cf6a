package com.zalrotix.api.client;

/**
 * Settings of {@link IBeaconGenreGeofencingClient#startGeofencing}. The beacons of the prepared
 * genres are scanned every ten seconds.
 */
public final class IBeaconGenreGeofencingSettings {

    private static final long SCAN_INTERVAL = 10 * 1000L;

    public long getScanInterval() {
        return SCAN_INTERVAL;
    }
}
