/*
 * Stores the BLE monitoring interval in a private SharedPreferences file, defaulting to 10000 when
 * unset, next to a fixed 5000 ms scan timeout.
 */
package com.zalrotix.core.geofencing.ble;

import android.content.Context;
import android.content.SharedPreferences;

public class BleMonitoringSettings {
    private static final String PREFS_NAME = "com.goepla.settings.ble.monitoring.settings";
    public static final int SCAN_TIMEOUT_MS = 5000;

    public BleMonitoringSettings() {
    }

    static long getInterval(Context context) {
        return getPreferences(context).getLong("interval", 10000L);
    }

    static void setInterval(Context context, long interval) {
        getPreferences(context)
                .edit()
                .putLong("interval", interval)
                .apply();
    }

    /**
     * Removes every key in the file, so getInterval falls back to 10000 afterwards.
     */
    static void clearSettings(Context context) {
        getPreferences(context)
                .edit()
                .clear()
                .apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
