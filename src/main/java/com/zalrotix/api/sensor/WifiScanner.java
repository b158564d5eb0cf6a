/*
 * Gives MonitorState its own private SharedPreferences file, so the Wi-Fi scan status and scan
 * state stay apart from the other monitors' files.
 */
package com.zalrotix.api.sensor;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.MonitorState;

/**
 * Status and scan state of the scan loop's Wi-Fi scans.
 */
public class WifiScanner extends MonitorState {
    private static final String PREFS_NAME = "com.zalrotix.geofencing.scanner.wifi.status";

    private final Context context;

    public WifiScanner(Context context) {
        this.context = context;
    }

    @Override
    protected SharedPreferences getPreferences() {
        // The file is looked up on each call, which is why the context is kept.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
