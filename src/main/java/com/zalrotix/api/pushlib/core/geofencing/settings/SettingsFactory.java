/*
 * Gives SettingsHandler_Receiver new objects for each broadcast: a log entry at level 14 stamped
 * with the current time, and a status prefs store.
 */
package com.zalrotix.api.pushlib.core.geofencing.settings;

import android.content.Context;

import com.zalrotix.api.internal.log.LogEntry;

class SettingsFactory {
    LogEntry newSessionLog() {
        LogEntry log = new LogEntry();
        log.setLevel(14);
        log.setTimestamp(System.currentTimeMillis());
        return log;
    }

    PushManagerStatusPrefs createSettingsStore(Context context) {
        return new PushManagerStatusPrefs(context);
    }
}
