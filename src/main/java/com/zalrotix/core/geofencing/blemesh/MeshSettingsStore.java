package com.zalrotix.core.geofencing.blemesh;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The iBeacon mesh's settings as the last start stored them (MeshSettings): the BLE scan
 * interval, the location interval, the cache limits and the background fetch's job id.
 */
public final class MeshSettingsStore {

    private static final String PREFS_NAME = "com.zalrotix.geofencing.blemesh.settings";
    private static final long DEFAULT_SCAN_INTERVAL = 60 * 1000L;
    private static final long DEFAULT_LOCATION_REQUEST_INTERVAL = 5 * 60 * 1000L;

    private MeshSettingsStore() {
    }

    static void setScanInterval(Context context, long interval) {
        getPreferences(context).edit().putLong("scan_interval", interval).apply();
    }

    static void setLocationRequestInterval(Context context, long interval) {
        getPreferences(context).edit().putLong("location_request_interval", interval).apply();
    }

    static void setCacheExpirationDuration(Context context, long duration) {
        getPreferences(context).edit().putLong("cache_expiration_duration", duration).apply();
    }

    static void setMaxCacheCount(Context context, int count) {
        getPreferences(context).edit().putInt("max_cache_count", count).apply();
    }

    static void setJobId(Context context, int jobId) {
        getPreferences(context).edit().putInt("job_id", jobId).apply();
    }

    /**
     * Back to the defaults.
     */
    static void resetSettings(Context context) {
        getPreferences(context).edit().clear().apply();
    }

    /**
     * @return the BLE scan interval (ms)
     */
    public static long getScanInterval(Context context) {
        return getPreferences(context).getLong("scan_interval", DEFAULT_SCAN_INTERVAL);
    }

    /**
     * @return the location request interval (ms)
     */
    public static long getScanDuration(Context context) {
        return getPreferences(context).getLong("location_request_interval", DEFAULT_LOCATION_REQUEST_INTERVAL);
    }

    /**
     * @return how long (ms) a fetched mesh cell stays fresh; 0 until set
     */
    static long getCacheExpirationDuration(Context context) {
        return getPreferences(context).getLong("cache_expiration_duration", 0L);
    }

    /**
     * @return the most cells kept in the cache; 0 keeps all
     */
    static int getMaxCacheCount(Context context) {
        return getPreferences(context).getInt("max_cache_count", 0);
    }

    public static int getJobId(Context context) {
        return getPreferences(context).getInt("job_id", 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
