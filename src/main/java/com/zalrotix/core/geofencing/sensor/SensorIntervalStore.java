/*
 * Persists the main-loop alarm interval in private SharedPreferences; updateNextAlarm writes the
 * smallest sensor interval and runMainLoop reads it to re-arm.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.Context;
import android.content.SharedPreferences;

class SensorIntervalStore {
    private static final String PREFS_NAME = "com.goepla.settings.sensor.settings";
    private final Context context;

    SensorIntervalStore(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 60000 ms until the first write.
     */
    long getInterval() {
        // デフォルトの間隔は1分
        return getPreferences().getLong("interval", 1000 * 60);
    }

    void setInterval(long length) {
        // apply is asynchronous: the new value is readable in-process at once and reaches disk
        // later.
        getPreferences().edit().putLong("interval", length).apply();
    }

    void clearSettings() {
        getPreferences().edit().clear().apply();
    }
}
