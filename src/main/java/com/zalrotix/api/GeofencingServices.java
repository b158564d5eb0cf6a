package com.zalrotix.api;

import android.content.Context;

import com.zalrotix.api.client.ScanManagerClient;
import com.zalrotix.core.geofencing.sensor.SensorScanManagerClient;

/**
 * Hands out the geofencing clients (GPS mesh, Wi-Fi nearby, iBeacon mesh) and the scan manager
 * client. Each getter comes with the feature whose client implementation it hands out.
 */
public final class GeofencingServices {

    private GeofencingServices() {
    }

    public static ScanManagerClient getScanManagerClient(Context context) {
        return new SensorScanManagerClient(context);
    }
}
