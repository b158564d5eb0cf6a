/*
 * Chooses the BLE scanner used for tracking: none below API 18 or without the Bluetooth LE system
 * feature, otherwise a service-based provider below API 26 and the Oreo provider from 26 on.
 */
package com.zalrotix.core.geofencing.tracking.ble;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalrotix.core.geofencing.tracking.TrackingStatusStore;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanner;

public final class BleScannerFactory {

    private BleScannerFactory() {
    }

    public static BleScanner createScanner(Context context) {

        if (Build.VERSION.SDK_INT < 18) {
            // Callers must expect null from both early returns.
            return null;
        }

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return null;
        }

        TrackingStatusStore trackingManager = new TrackingStatusStore(context);

        if (Build.VERSION.SDK_INT < 26) {
            return new TrackBleScannerProvider(trackingManager);

        } else {
            return new OreoTrackBleScannerProvider(trackingManager);
        }
    }
}
