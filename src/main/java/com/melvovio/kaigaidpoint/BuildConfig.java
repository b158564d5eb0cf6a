package com.melvovio.kaigaidpoint;

/**
 * The build constants the code reads (a Gradle build would generate this class).
 */
public final class BuildConfig {
    /**
     * How long the geofencing clients keep the fetched GPS, Wi-Fi and beacon points: 1 hour.
     */
    public static final Long APL_FENCE_GEOPOINT_CACHE_TIME_IN_MILLIS = 60 * 60 * 1000L;
    /**
     * How long the push library keeps a fetched push: 1 hour.
     */
    public static final Long APL_FENCE_PUSH_CACHE_TIME_IN_MILLIS = 60 * 60 * 1000L;

    private BuildConfig() {
    }
}
