package com.zalrotix.api.pushlib.core.geofencing.settings;

import android.content.Context;

import com.zalrotix.api.__.data.LogEntry;

class SettingsFactory {
    LogEntry newSessionLog() {
        LogEntry log = new LogEntry();
        // Category 14 marks settings events. The time is the moment of creation, so each broadcast
        // gets its own entry.
        log.setCategory(14);
        log.setTime(System.currentTimeMillis());
        return log;
    }

    PushManagerStatusPrefs createSettingsStore(Context context) {
        return new PushManagerStatusPrefs(context);
    }
}
