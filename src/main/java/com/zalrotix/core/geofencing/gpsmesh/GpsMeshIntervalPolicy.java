package com.zalrotix.core.geofencing.gpsmesh;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * The GPS mesh's job id (the app's setting, kept from the last start) and its location interval.
 */
public final class GpsMeshIntervalPolicy {

    private static final String PREFS_NAME = "com.zalrotix.geofencing.gpsmesh.settings";
    private static final String KEY_JOB_ID = "job_id";

    /**
     * The location is asked for as often as the background fetch job runs.
     */
    private static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5L);

    private GpsMeshIntervalPolicy() {
    }

    static void setJobId(Context context, int jobId) {
        getPreferences(context).edit().putInt(KEY_JOB_ID, jobId).apply();
    }

    public static int getJobId(Context context) {
        return getPreferences(context).getInt(KEY_JOB_ID, 0);
    }

    public static long getIntervalMillis(Context context) {
        return INTERVAL_MILLIS;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
