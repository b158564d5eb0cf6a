/*
 * Persists two push settings delivered by a settings broadcast, the available time and the maximum
 * cache count, in a private SharedPreferences file, and reads them back with defaults when unset.
 * SettingsActionHandler writes both values, and WifiFetchWorker reads the count to cap the stored
 * nearby pages.
 */
package com.zalrotix.api.pushlib.core.geofencing.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.PreferenceStoreBase;

/**
 * From {@link android.content.SharedPreferences},
 * Stores the settings that are of the push request processing.
 */
public class PushManagerStatusPrefs extends PreferenceStoreBase {
    private static final String PREFS_NAME = "com.zalrotix.geofencing.push.manager.status";

    private Context context;
    public PushManagerStatusPrefs(Context context) {
        this.context = context;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setMaxCacheCount(int count) {
        // apply() updates the in-memory value at once and writes to disk asynchronously, so a
        // getter called later in the same process already sees the new count.
        getPreferences().edit().putInt("maxCacheCount", count).apply();
    }

    public void setAvailableTime(long availableTime) {
        getPreferences().edit().putLong("availableTime", availableTime).apply();
    }

    public long getAvailableTime() {
        // When no value is stored, this returns 1000 * 60 * 60 = 3,600,000.
        return getPreferences().getLong("availableTime", 1000 * 60 * 60);
    }

    public int getMaxCacheCount() {
        // The default of 0 makes WifiFetchWorker skip its page cap entirely.
        return getPreferences().getInt("maxCacheCount", 0);
    }
    public long getWifiScanInterval() {
        return getPreferences().getLong("wifiScanInterval", -1);
    }
}
