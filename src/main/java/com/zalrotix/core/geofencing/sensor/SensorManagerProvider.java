/*
 * Static entry point that rejects a null context and returns a new SensorManagerImpl behind the
 * SensorManager2 interface; the private constructor prevents instances.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.Context;

public class SensorManagerProvider {

    private SensorManagerProvider() {
    }

    public static SensorManager2 createSensorManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null.");
        }
        return new SensorManagerImpl(context);
    }
}
