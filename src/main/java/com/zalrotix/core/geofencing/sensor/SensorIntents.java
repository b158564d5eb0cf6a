/*
 * Names the PendingIntents of the sensor loop, each fetched by a string key through
 * SensorIntentBase.getPendingIntent with a create flag. Keys are "location", "locationTimeout",
 * "main", "bleScan", "bleScanTimeout" and "wifiScan"; cancelAlarm null-checks the result of the
 * false-flag "main" lookup.
 */
package com.zalrotix.core.geofencing.sensor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.intent.SensorIntentBase;

public class SensorIntents extends SensorIntentBase {
    SensorIntents(Context context, Intent base, int requestCode, Class<? extends BroadcastReceiver> receiverClass) {
        super(context, base, requestCode, receiverClass);
    }

    public PendingIntent getLocationIntent() {
        return getPendingIntent("location", true);
    }

    public PendingIntent getLocationIntentNoCreate() {
        return getPendingIntent("location", false);
    }

    public PendingIntent getLocationTimeoutIntent() {
        return getPendingIntent("locationTimeout", true);
    }

    public PendingIntent getLocationTimeoutIntentNoCreate() {
        return getPendingIntent("locationTimeout", false);
    }

    public PendingIntent getMainIntent() {
        return getPendingIntent("main", true);
    }

    public PendingIntent getMainIntentNoCreate() {
        return getPendingIntent("main", false);
    }

    public PendingIntent getBleScanIntent() {
        return getPendingIntent("bleScan", true);
    }

    public PendingIntent getBleScanIntentNoCreate() {
        return getPendingIntent("bleScan", false);
    }

    public PendingIntent getBleScanTimeoutIntent() {
        return getPendingIntent("bleScanTimeout", true);
    }

    /**
     * SensorDispatcher also sends this one when a Wi-Fi scan times out.
     */
    public PendingIntent getWifiScanIntent() {
        return getPendingIntent("wifiScan", true);
    }
}
