/*
 * Supplies the monitoring status store for the sensor loop by pointing PreferenceStoreBase at its
 * own private SharedPreferences file, separate from the interval store's file.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.PreferenceStoreBase;

public class SensorStatusStore extends PreferenceStoreBase {

    public SensorStatusStore(Context context ) {
        this.context = context;
    }

    private static final String PREFS_NAME = "com.zalrotix.geofencing.sensor.status";

    private Context context;

    @Override
    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
    }

}
