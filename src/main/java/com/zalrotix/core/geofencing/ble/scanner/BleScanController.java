/*
 * Adapts a MonitorState to the ScanCallbacks contract used by the shared BLE scanner code, so
 * scanners, receivers and services all read and write scan state through it. Scanning counts as
 * enabled only when both the monitoring and scanning flags are set. Scan results are reduced to
 * raw record bytes, RSSI and device before going to ScanResultConverter. The result PendingIntent
 * targets BleScanReceiver with request code 1.
 */
package com.zalrotix.core.geofencing.ble.scanner;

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
import com.zalrotix.api.internal.state.ScanState;
import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.core.geofencing.ble.BleGenreSettings;
import com.zalrotix.core.geofencing.util.ble.scanner.ScanCallbacks;

import java.util.ArrayList;
import java.util.List;

class BleScanController implements ScanCallbacks<BleGenreSettings> {
    /**
     * State store that backs every state read and write here; setScanState and setScanStartTime
     * ignore their Context argument.
     */
    private MonitorState adapter;

    BleScanController(MonitorState adapter) {
        this.adapter = adapter;
    }

    public Class<? extends BroadcastReceiver> getReceiverClass() {
        return BleScanReceiver.class;
    }

    @Override
    public Class<? extends IntentService> getServiceClass() {
        return BleScanService.class;
    }

    @Override
    public boolean isScanEnabled(Context context) {
        return adapter.isMonitoring() && adapter.isScanning();
    }

    @Override
    public PendingIntent getScanIntent(Context context, PendingIntent callbackPendingIntent) {
        // A non-null callback allows the PendingIntent to be created. With null, the method only
        // looks up an existing one and may return null.
        boolean retrySchedule = callbackPendingIntent != null;
        Intent intent = new Intent(context.getApplicationContext(), getReceiverClass());
        intent.setAction("scan_result");
        if (callbackPendingIntent != null) {
            intent.putExtra("callback", callbackPendingIntent);
        }
        // FLAG_NO_CREATE only looks up a matching existing broadcast, so a schedule that is
        // already running keeps its original start time.
        PendingIntent scanIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 1, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE
        );
        if(retrySchedule && scanIntent == null){
            // Only a newly created intent gets an elapsedRealtime stamp. The stamp is stored both
            // in the extra and in the state store, so the two values agree.
            long time = SystemClock.elapsedRealtime();
            intent.putExtra("time", time);
            setScanStartTime(context, time);
            scanIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return scanIntent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<BleGenreSettings> convertScanResults(Context context, List<ScanResult> scanResults) {
        List<BleDevice> bleResults = new ArrayList<>();
        for(ScanResult e: scanResults){
            ScanRecord record = e.getScanRecord();
            // Results without a scan record are dropped, so the converted list can be shorter than
            // the input.
            if(record==null) {
                continue;
            }
            bleResults.add(new BleDevice(
                    record.getBytes(), e.getRssi(), e.getDevice()
            ));
        }
        return convertDevices(context, bleResults);
    }

    @Override
    public ArrayList<BleGenreSettings> convertDevices(Context context, List<BleDevice> deviceList) {
        return ScanResultConverter.convert(context, deviceList);
    }

    @Override
    public void setScanState(Context context, ScanState state) {
        adapter.setScanState(state);
    }

    @Override
    public void setScanStartTime(Context context, long value) {
        adapter.setScanStartTime(value);
    }
}
