package com.zalrotix.api.__.alarm;

import android.content.SharedPreferences;

/**
 * Next trigger time of a periodic alarm, one interval after the last one, so the period does not
 * drift with the time each run takes. The result is stored as the new last trigger time.
 */
public class TriggerTimeCalculator {

    private static final String KEY_TRIGGER_TIME = "trigger_time";

    private final SharedPreferences preferences;

    public TriggerTimeCalculator(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * @return wall-clock millis; now plus the interval when the last trigger time is missing or
     *         already an interval old
     */
    public long calculate(long interval) {
        long now = System.currentTimeMillis();
        long next = preferences.getLong(KEY_TRIGGER_TIME, 0L) + interval;
        if (next <= now) {
            next = now + interval;
        }
        preferences.edit().putLong(KEY_TRIGGER_TIME, next).apply();
        return next;
    }
}
