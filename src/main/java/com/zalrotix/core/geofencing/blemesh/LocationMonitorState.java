package com.zalrotix.core.geofencing.blemesh;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.MonitorState;

/**
 * Status and scan state of the iBeacon mesh monitoring (the status service's key for it).
 */
public class LocationMonitorState extends MonitorState {
    private static final String PREFS_NAME = "com.zalrotix.geofencing.blemesh.status";

    private final Context context;

    public LocationMonitorState(Context context) {
        this.context = context;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
