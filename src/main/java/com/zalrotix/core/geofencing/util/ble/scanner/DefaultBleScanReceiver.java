/*
 * Binds the base receiver to BleGenreSettings, building a BleScanController over a
 * BleScanStatusStore for the receiving context on each broadcast.
 */
package com.zalrotix.core.geofencing.util.ble.scanner;

import android.content.Context;

import com.zalrotix.core.geofencing.ble.BleGenreSettings;

/**
 * コールバック形式のレシーバ。
 */
public class DefaultBleScanReceiver extends BaseBleScanReceiver<BleGenreSettings> {
    @Override
    public ScanCallbacks<BleGenreSettings> createScanner(Context context) {
        return new BleScanController(new BleScanStatusStore(context));
    }
}
