package com.zalrotix.core.geofencing.util.ble.scanner;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Starts one BLE scan whose result (or "exception") is sent to the callback PendingIntent.
 */
public interface BleScanner {

    void startScan(Context context, PendingIntent callback);

    void stopScan();
}
