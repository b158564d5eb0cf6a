/*
 * Starts a one-shot BLE scan that reports through a PendingIntent broadcast rather than a live
 * callback; subclasses supply the ScanCallbacks. startScan stops and cancels any earlier scan
 * intent, then asks getScanIntent for a fresh one holding the caller's callback and start time. It
 * starts a batched low-latency scan on that intent, filtered by manufacturer data on newer APIs.
 * On success it marks the state SCANNING and sets an alarm on the same intent, and each failure
 * goes to the callback as an "exception" extra.
 */
package com.zalrotix.core.geofencing.util.ble.scanner;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.ScanState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class OneTimeBleScanner implements BleScanner {
    public static final long DEFAULT_TIMEOUT_MILLIS = 5000;

    public abstract ScanCallbacks getScanner();

    @Override
    public void startScan(Context context, PendingIntent callback) {
        ScanCallbacks scanner = getScanner();

        LogEntry logEntry = new LogEntry();
        logEntry.setTag("startScan");
        logEntry.setTitle("OneTimeスキャン開始処理");

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scan = adapter.getBluetoothLeScanner();
        if (scan != null) {
            PendingIntent oldIntent = scanner.getScanIntent(context, null);
            if (oldIntent != null) {
                try {
                    scan.stopScan(oldIntent);
                } catch (Exception ignore) {
                }
                // Cancelling means the next getScanIntent call finds nothing and creates an intent
                // with the new callback and a new start time.
                oldIntent.cancel();
            }
            PendingIntent scanResultCallbackIntent = scanner.getScanIntent(context, callback);
            try {
                List<ScanFilter> filters = null;
                // On API 26 and below the filters stay null, so the scan is unfiltered.
                if (Build.VERSION.SDK_INT > 26) {
                    // メーカーデータでフィルタする
                    filters = new ArrayList<>();
                    filters.add(createManufacturerFilter());
                }

                int code = -1;
                Exception errorException = null;
                try {
                    // A report delay of DEFAULT_TIMEOUT_MILLIS batches results, and its 5000 ms
                    // matches the receiver's five-second guard.
                    code = scan.startScan(
                            filters,
                            new ScanSettings.Builder()
                                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                    .setReportDelay(DEFAULT_TIMEOUT_MILLIS)
                                    .build(),
                            scanResultCallbackIntent
                    );
                } catch (Exception e) {
                    errorException = e;
                }
                if (errorException != null) {
                    logEntry.setMessage("OneTimeスキャン処理時に例外が発生しました。次のスキャン契機を設定します。");
                    reportError(context, callback, errorException);
                } else if (code == ScanCallback.SCAN_FAILED_ALREADY_STARTED || code == 0) {
                    scanner.setScanState(context, ScanState.SCANNING);
                    logEntry.setMessage("OneTimeスキャン処理を開始しました");
                    // After 12000 ms the alarm fires the same intent without a result list, and
                    // the receiver then reports an exception; a batch that arrives first cancels
                    // the alarm.
                    AlarmIntentHelper.schedule(context, 12000L, scanResultCallbackIntent);
                } else {
                    logEntry.setMessage("OneTimeスキャン処理を開始できませんでした。次のスキャン契機を設定します。");
                    reportError(context, callback, new IllegalStateException("ScanCallback failed:" + code));
                }
            } catch (SecurityException e) {
                logEntry.setMessage("startScan時にエラーが発生しました。" + e);
                reportError(context, callback, new IllegalStateException("startScan exception:" + e));
            }
        } else {
            logEntry.setMessage("Bluetoothが" + "Off" + "のため、OneTimeスキャン処理を開始できませんでした。次のスキャン契機を設定します。");
            // An enabled adapter gives RuntimeException "Unknown error."; a disabled one gives
            // IllegalStateException.
            Exception raiseException = adapter.isEnabled() ? new RuntimeException("Unknown error.") : new IllegalStateException("Bluetooth is OFF.");
            reportError(context, callback, raiseException);
        }
        EventLogger.log(context, logEntry);
    }

    private void reportError(Context context, PendingIntent callback, Exception errorException) {
        Intent intentResult = new Intent();
        intentResult.putExtra("exception", errorException);
        try {
            callback.send(context, 1, intentResult);
        } catch (PendingIntent.CanceledException ignored) {
        }
    }

    /**
     * Drops the hyphens from the 36-character text form, leaving 32 hex digits, and packs each
     * pair into one byte. Text beginning "0a1b" gives 0x0A then 0x1B, 16 bytes in all.
     */
    public static byte[] toBytes(UUID uuid) {
        String uuidStr = uuid.toString().replace("-", "");
        int len = uuidStr.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(uuidStr.charAt(i), 16) << 4)
                    + Character.digit(uuidStr.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Nothing to do here: the receiver stops the scan when its broadcast arrives, and the next
     * startScan stops any earlier one.
     */
    @Override
    public void stopScan() {
    }

    private ScanFilter createManufacturerFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();

        byte[] data = new byte[]{0x02, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The mask compares only the first two bytes against data; the other 21 bytes match
        // anything.
        byte[] mask = new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int manufacturerId = 0x004C;
        builder.setManufacturerData(manufacturerId, data, mask);
        return builder.build();
    }
}
