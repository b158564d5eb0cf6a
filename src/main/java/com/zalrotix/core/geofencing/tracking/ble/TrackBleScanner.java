/*
 * Turns raw BLE scan output into tracking requests and supplies the pending intent, service and
 * receiver that the scanner framework uses to deliver results. Android ScanResults are first
 * wrapped as BleDevice packets, which groupScanResults parses and groups by beacon event, giving
 * one request per region event with every RSSI seen for it. Scan start time and scan state are
 * written to, and the enabled check is read from, the TrackingStatusStore given at construction.
 */
package com.zalrotix.core.geofencing.tracking.ble;

import android.app.IntentService;
import android.app.PendingIntent;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalrotix.api.internal.ble.BleDevice;
import com.zalrotix.api.internal.beacon.BeaconEvent;
import com.zalrotix.api.__.beacon.BeaconParser;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;
import com.zalrotix.api.internal.state.ScanState;
import com.zalrotix.api.__.format.EddystoneParser;
import com.zalrotix.core.geofencing.tracking.TrackingRequest;
import com.zalrotix.core.geofencing.tracking.TrackingStatusStore;
import com.zalrotix.core.geofencing.util.ble.scanner.ScanCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TrackBleScanner implements ScanCallbacks<TrackingRequest> {

    TrackingStatusStore trackingManager;

    TrackBleScanner(TrackingStatusStore trackingManager) {
        this.trackingManager = trackingManager;
    }

    private int[] toIntArray(List<Integer> list) {
        int[] intarr = new int[list.size()];
        int i = 0;
        for (Integer el : list) {
            intarr[i++] = el;
        }
        return intarr;
    }

    /**
     * A new parser is built on every grouping call with only the Eddystone format registered, so
     * only packets that format recognizes can yield an event.
     */
    private BeaconParser createParser(Context context) {

        BeaconParser parser = new BeaconParser();

        EddystoneParser eddystoneParser = new EddystoneParser();
        parser.addParser(eddystoneParser);

        return parser;
    }

    /**
     * Groups packets using BeaconEvent equality as the map key: three packets, two parsing to the
     * same event with RSSI -60 and -70 and one unparsable, give a single request with RSSIs [-60,
     * -70]. Output order follows HashMap iteration, not scan order.
     */
    private ArrayList<TrackingRequest> groupScanResults(Context context, List<BleDevice> res) {
        Map<BeaconEvent, List<Integer>> eventRssis = new HashMap<>();
        Map<BeaconEvent, String> eventRawDatas = new HashMap<>();
        BeaconParser parser = createParser(context);

        for (BleDevice r : res) {

            BeaconEvent event = parser.parse(r);

            if (event == null) {
                continue;
            }

            List<Integer> rssis = eventRssis.get(event);
            // The raw data kept for an event is the hex of its first packet only, and later
            // packets just add RSSIs; bytes {0x0A, 0xFF} become "0AFF".
            if (rssis == null) {
                rssis = new ArrayList<>();
                eventRssis.put(event, rssis);
                byte[] bytes = r.getBytes();

                StringBuilder sb = new StringBuilder();
                for (byte byt : bytes) {
                    sb.append(String.format("%02X", byt));
                }
                eventRawDatas.put(event, sb.toString());
            }
            rssis.add(r.getRssi());
        }

        ArrayList<TrackingRequest> trackingRequests = new ArrayList<>();

        for (Map.Entry<BeaconEvent, List<Integer>> entry : eventRssis.entrySet()) {
            BeaconEvent event = entry.getKey();
            List<Integer> rssis = entry.getValue();
            String raw = eventRawDatas.get(event);
            if (raw == null) {
                raw = "";
            }

            // Events that are not region events are grouped but produce no request.
            if (event instanceof BeaconRegionEvent) {
                trackingRequests.add(new TrackingRequest((BeaconRegionEvent) event, raw, toIntArray(rssis)));
            }
        }

        return trackingRequests;
    }

    @Override
    public PendingIntent getScanIntent(Context context, PendingIntent original) {
        boolean isReboot = original != null;
        Intent intent = new Intent(context.getApplicationContext(), getReceiverClass());
        intent.setAction("scan_result");
        if (original != null) {
            intent.putExtra("callback", original);
        }

        // FLAG_NO_CREATE returns the existing broadcast for request code 1 or null; extras take no
        // part in matching, so an existing one keeps its old callback.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);

        // Only with a non-null original and no existing intent is a new one created, stamped with
        // an elapsed-realtime start that is also saved to the store; with a null original and none
        // existing, the result is null.
        if (isReboot && pendingIntent == null) {
            long now = SystemClock.elapsedRealtime();
            intent.putExtra("time", now);
            setScanStartTime(context, now);
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return pendingIntent;
    }

    @Override
    public Class<? extends IntentService> getServiceClass() {
        return TrackBleScanService.class;
    }

    @Override
    public ArrayList<TrackingRequest> convertScanResults(Context context, List<ScanResult> results) {

        List<BleDevice> packets = new ArrayList<>();

        for (ScanResult res : results) {
            ScanRecord record = res.getScanRecord();
            // Results without a scan record are skipped and add no RSSI to any group.
            if (record == null) {
                continue;
            }
            packets.add(new BleDevice(record.getBytes(), res.getRssi(), res.getDevice()));
        }
        return convertDevices(context, packets);
    }

    @Override
    public void setScanStartTime(Context context, long startScanTime) {
        trackingManager.setScanStartTime(startScanTime);
    }

    @Override
    public void setScanState(Context context, ScanState status) {
        trackingManager.setBleScanStatus(status);
    }

    @Override
    public boolean isScanEnabled(Context ignore) {
        // True only when tracking is enabled and the stored BLE state is SCANNING; the context is
        // not read.
        return trackingManager.isEnabled()
                && trackingManager.getBleScanStatus() == ScanState.SCANNING;
    }

    public Class<? extends BroadcastReceiver> getReceiverClass() {
        return TrackBleScanReceiver.class;
    }

    @Override
    public ArrayList<TrackingRequest> convertDevices(Context context, List<BleDevice> results) {
        return groupScanResults(context, results);
    }
}
