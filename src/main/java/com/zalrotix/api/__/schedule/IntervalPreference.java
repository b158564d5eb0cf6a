package com.zalrotix.api.__.schedule;

import android.content.SharedPreferences;

/**
 * The interval of a periodic alarm as stored in its preferences file.
 */
public class IntervalPreference {

    private final SharedPreferences preferences;

    public IntervalPreference(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public long getInterval(long defaultInterval) {
        return preferences.getLong("interval", defaultInterval);
    }
}
