/*
 * Runs one fixed-length BLE scan per intent on the IntentService worker thread and returns the
 * result to the PendingIntent in the "callback" extra. It starts a BleScanClient with a
 * ResultCollector, sleeps five seconds, stops the scan and resets the stored scan state and start
 * time. It then converts the collected devices into the subclass's parcelable type. The collector
 * runs on whatever thread the client reports on, so the shared list is guarded by lock, and the
 * scanning flag drops late devices. Without location permission no scan starts and a
 * SecurityException is sent instead.
 */
package com.zalrotix.core.geofencing.util.ble.scanner;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcelable;

import com.zalrotix.api.internal.ble.BleDevice;
import com.zalrotix.api.internal.ble.BleScanClient;
import com.zalrotix.api.internal.ble.BleScanClientFactory;
import com.zalrotix.api.internal.ble.BleScanListener;
import com.zalrotix.api.internal.util.ParcelUtil;
import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.api.internal.state.ScanState;

import java.util.ArrayList;
import java.util.List;

/**
 * BLEのスキャンサービスクラス。
 * 結果はIntentで受け取ったコールバックに返す。
 */
public abstract class BaseBleScanService<T extends Parcelable> extends IntentService {
    /**
     * スキャン結果のキー
     */
    public static final String EXTRA_SCAN_RESULT =
            "com.zalrotix.core.geofencing.ble.scanner.BleScanService.extra.SCAN_RESULT";

    /**
     * スキャンが終わるまでのミリ秒数
     */
    private static final long SCAN_WAIT_MILLIS = 5000L;

    private final Object lock = new Object();

    /**
     * True only from the start of the scan to the end of the wait; onDeviceFound ignores devices
     * outside that window.
     */
    private boolean scanning;

    public abstract ScanCallbacks<T> createScanner();

    public BaseBleScanService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        ScanCallbacks<T> scanner = createScanner();

        PendingIntent callback = intent.getParcelableExtra("callback");
        if (callback == null) {
            return;
        }

        BleScanClient helper = BleScanClientFactory.create(this);

        // 受信データ格納用リスト
        List<BleDevice> results = new ArrayList<>();

        // Set before startScan so that devices reported at once are kept.
        scanning = true;
        ResultCollector collector = new ResultCollector(results);
        boolean hasPermission = PermissionChecker.hasLocationPermission(this);
        if (hasPermission) {
            helper.startScan(collector);
            try {
                // An interrupt ends the wait early; whatever was collected so far is still
                // delivered.
                Thread.sleep(SCAN_WAIT_MILLIS);
            } catch (InterruptedException e) {
                // do nothing
            }
        } else {
            collector.onScanFailed();
        }
        // Cleared before stopScan so that callbacks still arriving while the scan stops are not
        // added during conversion.
        scanning = false;
        helper.stopScan();
        scanner.setScanState(this, ScanState.IDLE);
        scanner.setScanStartTime(this, -1L);

        Intent intentResult = new Intent();
        if (!collector.isCancelled()) {
            ArrayList<T> scanResults;
            synchronized (lock) {
                scanResults = scanner.convertDevices(this, results);
            }
            intentResult.putExtra(EXTRA_SCAN_RESULT, ParcelUtil.marshall(scanResults));
        } else {
            // A cancelled collector with permission granted means the client called onScanFailed,
            // which yields IllegalStateException.
            intentResult.putExtra("exception", !hasPermission ?
                    new SecurityException("Need ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION " +
                            "permission to get scan results") :
                    new IllegalStateException("スキャンに失敗しました"));
        }
        try {
            callback.send(this, 1, intentResult);
        } catch (PendingIntent.CanceledException e) {
            // do nothing
        }
    }

    /**
     * 受信結果を集めるクラス。
     */
    private class ResultCollector implements BleScanListener {

        private List<BleDevice> results;
        private boolean cancelled;

        ResultCollector(List<BleDevice> results) {
            this.results = results;
            cancelled = false;
        }

        @Override
        public void onScanFailed() {
            cancelled = true;
        }

        @Override
        public void onDeviceFound(BleDevice device) {
            if (!scanning) {
                return;
            }
            synchronized (lock) {
                results.add(device);
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
