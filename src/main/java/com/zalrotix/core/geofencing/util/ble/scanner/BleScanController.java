/*
 * Adapts the scanning classes to the BleGenreSettings result type and to a MonitorState store.
 * getScanIntent builds the broadcast PendingIntent, aimed at DefaultBleScanReceiver, that
 * pending-intent scans deliver to. convertScanResults wraps each ScanResult that has a record as a
 * BleDevice and passes the list to convertDevices, which BaseBleScanService also calls directly.
 * Scan state, start time and the enabled check all go through the store.
 */
package com.zalrotix.core.geofencing.util.ble.scanner;

import android.app.IntentService;
import android.app.PendingIntent;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalrotix.api.internal.ble.BleDevice;
import com.zalrotix.api.internal.converter.ScanResultConverter;
import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.api.internal.state.ScanState;
import com.zalrotix.core.geofencing.ble.BleGenreSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BaseBleScanService}がBluetoothLEの受信リストから解析結果を作り上げるにあたり、
 * 受信デバイスの情報からGeopla独自の形式へ変換するクラス。
 *
 */
class BleScanController implements ScanCallbacks<BleGenreSettings> {

    private MonitorState store;

    BleScanController(MonitorState store) {
        this.store = store;
    }

    /**
     * スキャン結果を受け取るための{@link PendingIntent}を用意する。
     * {@link PendingIntent}が既に存在するならそれを返す。
     * 存在せず、コールバックが指定されている場合は新しく{@link PendingIntent}を作成して返却する。
     *
     * @param context       呼び出し元のコンテキスト
     * @param scanCallback  個別スキャン時のコールバック
     * @return スキャン処理をするためのPendingIntent
     */
    @Override
    public PendingIntent getScanIntent(final Context context, PendingIntent scanCallback) {

        boolean isOneTimeScanning = scanCallback != null;

        final Intent scanIntent = new Intent(context.getApplicationContext(), getReceiverClass());
        scanIntent.setAction("scan_result");
        if (scanCallback != null) {
            //個別スキャンリクエストのコールバックを保存しておく
            scanIntent.putExtra("callback", scanCallback);
        }

        // Extras take no part in PendingIntent matching, so this finds an existing intent for this
        // receiver, action and request code 1, whatever callback it holds. FLAG_NO_CREATE returns
        // null instead of creating one.
        PendingIntent result = PendingIntent.getBroadcast(context.getApplicationContext(), 1, scanIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // An existing intent is returned as is, keeping its first callback and time.
        // OneTimeBleScanner cancels the old intent beforehand so that this branch runs.
        if (isOneTimeScanning && result == null) {
            //個別スキャンリクエストでPendingIntentが未作成なら開始時刻を記録して作る
            long now = SystemClock.elapsedRealtime();
            // The time extra feeds the five-second guard in BaseBleScanReceiver, and the same
            // value goes to the store.
            scanIntent.putExtra("time", now);
            setScanStartTime(context, now);
            // Mutable so the system can add the scan result extras when it sends the broadcast.
            result = PendingIntent.getBroadcast(context.getApplicationContext(), 1, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return result;
    }

    @Override
    public Class<? extends IntentService> getServiceClass() {
        return DefaultBleScanService.class;
    }

    public Class<? extends BroadcastReceiver> getReceiverClass() {
        return DefaultBleScanReceiver.class;
    }

    @Override
    public ArrayList<BleGenreSettings> convertScanResults(Context context, List<ScanResult> results) {
        List<BleDevice> list = new ArrayList<>();
        for (ScanResult result : results) {
            ScanRecord scanRecord = result.getScanRecord();
            // Results without a scan record are skipped, so three results with one missing record
            // give two devices.
            if (scanRecord == null) {
                continue;
            }
            BleDevice bleDevice = new BleDevice(scanRecord.getBytes(), result.getRssi(), result.getDevice());
            list.add(bleDevice);
        }
        return convertDevices(context, list);
    }

    @Override
    public ArrayList<BleGenreSettings> convertDevices(Context context, List<BleDevice> devices) {
        return ScanResultConverter.convert(context, devices);
    }

    @Override
    public void setScanStartTime(Context context, long time) {
        store.setScanStartTime(time);
    }

    @Override
    public void setScanState(Context context, ScanState state) {
        store.setScanState(state);
    }

    @Override
    public boolean isScanEnabled(Context context) {
        // Both monitoring and scanning must be set in the store.
        return store.isMonitoring() && store.isScanning();
    }
}
