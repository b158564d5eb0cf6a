/*
 * Wraps one BluetoothLeScanner scan per instance. startScan looks up the scanner through
 * BluetoothManager, builds a ScanCallback that turns each result with a scan record into a
 * BleDevice for the listener, then starts the scan. stopScan ends the scan and drops the callback.
 * The scanner and callback fields are shared by both calls, so stopScan stops a scan only after a
 * startScan that got past the scanner check.
 */
package com.zalrotix.api.internal.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.List;

/**
 * A BLE scan with a callback: each advertisement seen goes to the listener until stopScan.
 */
public class BleScanClient {

    private final Context context;
    private BluetoothLeScanner scanner;
    private ScanCallback callback;

    BleScanClient(Context context) {
        this.context = context;
    }

    /**
     * Without Bluetooth, or when the scan can't start, the listener's onScanFailed is called.
     */
    public void startScan(final BleScanListener listener) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // A missing service, a missing adapter, or Bluetooth being off (no LE scanner) each leave
        // scanner null, so failure is reported and no scan starts.
        scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            listener.onScanFailed();
            return;
        }
        callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                // Results without a scan record are dropped, because BleDevice needs the raw
                // bytes.
                if (record != null) {
                    listener.onDeviceFound(new BleDevice(record.getBytes(), result.getRssi(), result.getDevice()));
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Batched results go through the same per-result path, so the listener sees single
                // and batched delivery alike.
                for (ScanResult result : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                listener.onScanFailed();
            }
        };
        try {
            scanner.startScan(callback);
        } catch (SecurityException e) {
            // A missing scan permission throws here. Clearing callback stops stopScan from trying
            // to stop a scan that never started.
            callback = null;
            listener.onScanFailed();
        }
    }

    public void stopScan() {
        if (scanner != null && callback != null) {
            try {
                scanner.stopScan(callback);
            } catch (SecurityException | IllegalStateException ignored) {
            }
        }
        // Cleared even when stopping failed, so a repeated stopScan does nothing.
        callback = null;
    }
}
