/*
 * Handles the broadcast sent by a pending-intent BLE scan, or by its fallback alarm, and passes
 * the outcome on to the caller's PendingIntent. Each broadcast gets a fresh ScanCallbacks from the
 * subclass. Broadcasts that arrive under five seconds after the stored start time are dropped.
 * Otherwise it stops the scan and cancels the alarm and the intent. Only while scanning is still
 * enabled does it reset the scan state, convert the result list and send it, or an exception, back
 * through the "callback" extra.
 */
package com.zalrotix.core.geofencing.util.ble.scanner;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.util.ParcelUtil;
import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.ScanState;

import java.util.ArrayList;

public abstract class BaseBleScanReceiver<T extends Parcelable> extends BroadcastReceiver {
    public abstract ScanCallbacks<T> createScanner(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        ScanCallbacks<T> scanner = createScanner(context);

        LogEntry logEntry = new LogEntry();
        logEntry.setTag("scan_result");
        logEntry.setTitle("スキャン結果");
        logEntry.setLevel(1);

        Bundle extras = intent.getExtras();
        if (extras == null) {
            logEntry.setMessage("extras が null" + "のため" + "続行不能です");
            EventLogger.log(context, logEntry);
            return;
        }

        // スキャン開始から5秒未満の通知は処理しない
        long now = SystemClock.elapsedRealtime();
        // Bundle.getLong returns 0 when "time" is missing, so such broadcasts pass. With time
        // 100000 and now 103000, the 3000 ms gap is under 5000, so the broadcast is dropped
        // without a log entry.
        if (now - extras.getLong("time") < 5000L) {
            return;
        }

        PendingIntent intentForStop = scanner.getScanIntent(context, null);
        BluetoothLeScanner scannerForStop = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        try {
            if (scannerForStop != null) {
                scannerForStop.stopScan(intentForStop);
            }
        } catch (Exception ignored) {
        }
        // Cancelling here also removes the alarm that OneTimeBleScanner sets on the same intent,
        // so a batch that arrived in time is not followed by a second, empty delivery.
        if (intentForStop != null) {
            AlarmIntentHelper.cancel(context, intentForStop);
            intentForStop.cancel();
        }
        // The stop and cancel above run first, so the scan ends even when monitoring is off and
        // nothing is delivered.
        if (!scanner.isScanEnabled(context)) {
            logEntry.setMessage("同一通知、またはモニタリングが停止しているため、キャンセルされました");
            EventLogger.log(context, logEntry);
            return;
        }

        scanner.setScanState(context, ScanState.IDLE);
        scanner.setScanStartTime(context, -1L);
        PendingIntent callback = extras.getParcelable("callback");
        if (callback == null) {
            logEntry.setMessage("callback が null" + "のため" + "返し先がありません。");
            EventLogger.log(context, logEntry);
            return;
        }
        ArrayList<ScanResult> scanResults = extras.getParcelableArrayList("android.bluetooth.le.extra.LIST_SCAN_RESULT");

        Intent intentResult = new Intent();

        // A null list means the broadcast carried no results, as when the fallback alarm fires
        // instead of the scanner; the caller then gets an exception extra.
        if (scanResults != null) {
            if (scanResults.isEmpty()) {
                logEntry.setMessage("スキャン件数 0件");
            } else {
                logEntry.setMessage("スキャン件数 " + scanResults.size() + "件");
            }

            ArrayList<T> geneSetList = scanner.convertScanResults(context, scanResults);
            intentResult.putExtra(BaseBleScanService.EXTRA_SCAN_RESULT, ParcelUtil.marshall(geneSetList));
        } else {
            logEntry.setMessage("スキャン結果が取得できませんでした");
            intentResult.putExtra("exception", new RuntimeException("can not get scan results."));
        }

        try {
            callback.send(context, 1, intentResult);
        } catch (PendingIntent.CanceledException ignored) {
        }

        EventLogger.log(context, logEntry);
    }
}
