/*
 * Starts a scan by launching the scanner's service with action "start" and the caller's callback,
 * then marks the state SCANNING at once. BaseBleScanService sets it back to IDLE after its wait.
 */
package com.zalrotix.core.geofencing.util.ble.scanner;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.state.ScanState;

/**
 * BluetoothLEデバイスの監視スキャン用クラス。
 * スキャンはサービスを起動して行う。
 */
public abstract class ServiceBleScanner implements BleScanner {

    public abstract ScanCallbacks getScanner();

    @Override
    public void startScan(Context context, PendingIntent callback) {
        ScanCallbacks scanner = getScanner();
        context.startService(new Intent(context, scanner.getServiceClass()).
                setAction("start").
                putExtra("callback", callback)
        );

        scanner.setScanState(context, ScanState.SCANNING);
    }

    /**
     * No-op, because the service stops its own scan after the fixed wait.
     */
    @Override
    public void stopScan() {
    }
}
