/*
 * Broadcast receiver for BLE scan results that only supplies the callbacks, building a new
 * BleScanController over a new BleScanSource on each createScanner call; the rest is inherited
 * from BaseBleScanReceiver.
 */
package com.zalrotix.core.geofencing.ble.scanner;

import android.content.Context;

import com.zalrotix.core.geofencing.ble.BleGenreSettings;
import com.zalrotix.core.geofencing.ble.BleScanSource;
import com.zalrotix.core.geofencing.util.ble.scanner.BaseBleScanReceiver;
import com.zalrotix.core.geofencing.util.ble.scanner.ScanCallbacks;

public class BleScanReceiver extends BaseBleScanReceiver<BleGenreSettings> {

    @Override
    public ScanCallbacks<BleGenreSettings> createScanner(Context context) {
        BleScanSource adapter = new BleScanSource(context);
        return new BleScanController(adapter);
    }
}
