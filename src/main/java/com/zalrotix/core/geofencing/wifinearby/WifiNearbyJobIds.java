package com.zalrotix.core.geofencing.wifinearby;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The JobScheduler id of the Wi-Fi nearby background fetch, as the client's settings give it.
 */
public final class WifiNearbyJobIds {

    private static final String PREFS_NAME = "com.zalrotix.geofencing.nearbywifi.jobid";
    private static final String KEY_JOB_ID = "background_fetch_job_id";
    /**
     * Used until a start stores the settings' id.
     */
    private static final int DEFAULT_JOB_ID = 94;

    private WifiNearbyJobIds() {
    }

    static void save(Context context, int jobId) {
        getPreferences(context).edit().putInt(KEY_JOB_ID, jobId).apply();
    }

    public static int getBackgroundFetchJobId(Context context) {
        return getPreferences(context).getInt(KEY_JOB_ID, DEFAULT_JOB_ID);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
