/*
 * Picks the BLE scanner for the running device. It returns null below SDK 18 or when the Bluetooth
 * LE feature is absent, OreoBleScanner on SDK 26 and up, and LegacyBleScanProvider otherwise. Both
 * implementations wrap a BleScanController backed by a new BleScanSource.
 */
package com.zalrotix.core.geofencing.ble.scanner;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalrotix.core.geofencing.ble.BleScanSource;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanner;
import com.zalrotix.core.geofencing.util.ble.scanner.OreoBleScanner;

public final class BleScanFactory {

    private BleScanFactory(){}
    /**
     * Creates a scanner for Android 4.3 (SDK: 18) and higher<br>
     * on devices that support Bluetooth LE.<br>
     * Returns null on other devices.
     */
    public static BleScanner createScanner(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BleScanSource adapter = new BleScanSource(context);

            BleScanController controller = new BleScanController(adapter);
            // SDK 18 through 25 fall through to the service-based provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return new OreoBleScanner(controller);
            }
            else {
                return new LegacyBleScanProvider(controller);
            }
        }
        return null;
    }

}
