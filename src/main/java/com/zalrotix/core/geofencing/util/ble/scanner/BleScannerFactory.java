/*
 * Picks the BleScanner for the running device, or returns null when BLE scanning is unavailable.
 */
package com.zalrotix.core.geofencing.util.ble.scanner;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalrotix.api.internal.state.MonitorState;

public final class BleScannerFactory {
    private BleScannerFactory() {
    }

    public static BleScanner create(Context context, MonitorState status) {
        // Returns null below API 18 or without the BLE system feature, so callers must check the
        // result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ||
                !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return null;
        }

        ScanCallbacks scanner = new BleScanController(status);
        // Below Android O the service-driven StaticBleScanner is used, and O and later get
        // OreoBleScanner; both share one BleScanController over the given state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new StaticBleScanner(scanner);
        }

        return new OreoBleScanner(scanner);
    }
}
