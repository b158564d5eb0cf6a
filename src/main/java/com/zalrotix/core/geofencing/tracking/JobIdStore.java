package com.zalrotix.core.geofencing.tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the JobScheduler id of the track log upload that a start names (TrackingJobIds reads it).
 */
final class JobIdStore {

    private static final String PREFS_NAME = "com.zalrotix.tracking.jobid";
    static final String KEY_JOB_ID = "log_job_id";
    /**
     * The id used when a start gives no settings.
     */
    static final int DEFAULT_JOB_ID = 95;

    private JobIdStore() {
    }

    static void save(Context context, int jobId) {
        getPreferences(context).edit().putInt(KEY_JOB_ID, jobId).apply();
    }

    static void saveDefault(Context context) {
        save(context, DEFAULT_JOB_ID);
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
