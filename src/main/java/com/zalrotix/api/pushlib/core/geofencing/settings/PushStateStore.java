/*
 * Keeps a single int push state in private shared preferences, returning 1 when unset;
 * SettingsActionHandler writes it when a changeState broadcast arrives.
 */
package com.zalrotix.api.pushlib.core.geofencing.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class PushStateStore {
    private SharedPreferences prefs;

    public PushStateStore(Context context) {
        prefs = context.getSharedPreferences("com.appfence.api.push.state.preference", Context.MODE_PRIVATE);
    }

    public int getState() {
        return prefs.getInt("state", 1);
    }

    public void setState(int state) {
        prefs.edit().putInt("state", state).apply();
    }
}
