/*
 * Maps the numeric sensor type (1 GPS, 2 BLE, 3 Wi-Fi, the codes of SensorType) to a sensor
 * client, to the PendingIntent sent when a pending sensor times out, and to how long runMainLoop
 * waits for a result.
 */
package com.zalrotix.core.geofencing.sensor;

import android.app.PendingIntent;
import android.content.Context;

import com.zalrotix.api.sensor.BleSensorClient;
import com.zalrotix.api.sensor.LocationSensorClient;
import com.zalrotix.api.sensor.SensorClient;
import com.zalrotix.api.sensor.WifiSensorClient;

class SensorDispatcher {

    private final Context context;

    SensorDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Builds a new client on every call, so a start and a later stop use different instances;
     * unknown types give null.
     */
    SensorClient getSensorTask(int sensorType) {
        switch (sensorType) {
            case 1: // GPS
                return new LocationSensorClient(context);

            case 3: // WIFI
                return new WifiSensorClient(context);

            case 2: // BLE
                return new BleSensorClient(context);

            default:
                return null;
        }
    }

    /**
     * Wi-Fi has no timeout intent of its own, so the wifiScan intent is sent instead. Unknown
     * types send nothing, and a cancelled PendingIntent is ignored.
     */
    void sendPendingIntent(int sensorType, SensorIntents pendingIntents) {
        try {
            switch (sensorType) {
                case 1: // GPS
                    pendingIntents.getLocationTimeoutIntent().send();
                    break;

                case 3: // WIFI
                    pendingIntents.getWifiScanIntent().send();
                    break;

                case 2: // BLE
                    pendingIntents.getBleScanTimeoutIntent().send();
                    break;
            }
        } catch (PendingIntent.CanceledException e) {
        }
    }

    /**
     * 0 for unknown types means a pending record of such a type times out on the next pass.
     */
    long getInterval(int sensorType) {
        switch (sensorType) {
            case 1: // GPS
                return 120 * 1000; // GPSの待ち時間は2分とする

            case 3: // WIFI
            case 2: // BLE
                return 1000 * 10; // スキャンの待ち時間は10秒とする

            default:
                return 0L;
        }
    }
}
