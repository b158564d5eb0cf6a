/*
 * MonitorState whose storage is a private SharedPreferences file named by STATUS_PREFERENCES_NAME.
 * getPreferences opens that file through the stored context on each call.
 */
package com.zalrotix.api.pushlib.core.geofencing.blemesh;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.MonitorState;

public class BleMeshPreferences extends MonitorState {

    private static final String STATUS_PREFERENCES_NAME = "com.zalrotix.geofencing.ble.mesh.push.status";

    /**
     * Holds the context exactly as passed in; it is not converted to the application context.
     */
    private Context context;

    public BleMeshPreferences(Context context) {
        this.context = context;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return this.context.getSharedPreferences(STATUS_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

}
