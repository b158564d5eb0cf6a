/*
 * Keeps the send settings (status, interval, job id) in one private SharedPreferences file that
 * LogSenderScheduler and SendLogIntentService both read. Writes use apply, which updates the
 * in-memory values at once and writes to disk later.
 */
package com.zalrotix.core.geofencing.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.MonitorStatus;

public class SendLogPreferences {

    private static final String PREFS_NAME = "com.zalrotix.core.geofencing.log.send.settings";
    private static final String KEY_STATUS = "status";

    /**
     * Status is stored as the enum name and reads IDLE when absent, including after clear; a
     * stored name that MonitorStatus does not know makes valueOf throw.
     */
    public static MonitorStatus getStatus(Context context) {
        return MonitorStatus.valueOf(getPrefs(context).getString(KEY_STATUS, MonitorStatus.IDLE.name()));
    }

    public static void setJobId(Context context, int jobId) {
        getPrefs(context).edit().putInt("jobid", jobId).apply();
    }

    public static void setInterval(Context context, long interval) {
        getPrefs(context).edit().putLong("interval", interval).apply();
    }

    public static void setStatus(Context context, MonitorStatus status) {
        getPrefs(context).edit().putString(KEY_STATUS, status.name()).apply();
    }

    public static long getInterval(Context context) {
        return getPrefs(context).getLong("interval", SendLogIntentService.DEFAULT_INTERVAL);
    }

    public static int getJobId(Context context) {
        return getPrefs(context).getInt("jobid", -99997);
    }

    public static void clear(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    }
}
