package com.zalrotix.core.geofencing.ble;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.MonitorState;

/**
 * Status and scan state of the iBeacon genre monitoring, which its scanner reads.
 */
public class BleScanSource extends MonitorState {
    private static final String PREFS_NAME = "com.zalrotix.geofencing.ble.genre.status";

    private final Context context;

    public BleScanSource(Context context) {
        this.context = context;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
