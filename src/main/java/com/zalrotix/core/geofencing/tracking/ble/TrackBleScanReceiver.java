/*
 * Supplies BaseBleScanReceiver with the tracking feature's scan callbacks.
 */
package com.zalrotix.core.geofencing.tracking.ble;

import android.content.Context;

import com.zalrotix.core.geofencing.tracking.TrackingRequest;
import com.zalrotix.core.geofencing.tracking.TrackingStatusStore;
import com.zalrotix.core.geofencing.util.ble.scanner.BaseBleScanReceiver;
import com.zalrotix.core.geofencing.util.ble.scanner.ScanCallbacks;

/**
 * Receives continuous detection's BLE scan results (action "scan_result").
 */
public class TrackBleScanReceiver extends BaseBleScanReceiver<TrackingRequest> {
    @Override
    public ScanCallbacks<TrackingRequest> createScanner(Context context) {
        // Builds a new TrackBleScanner over a new TrackingStatusStore on each call, using the
        // receiving context, so nothing is cached between broadcasts.
        return new TrackBleScanner(new TrackingStatusStore(context));
    }
}
