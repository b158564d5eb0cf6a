package com.zalrotix.core.geofencing.tracking.ble;

import com.zalrotix.core.geofencing.tracking.TrackingStatusStore;
import com.zalrotix.core.geofencing.util.ble.scanner.OneTimeBleScanner;
import com.zalrotix.core.geofencing.util.ble.scanner.ScanCallbacks;

/**
 * The API 26+ twin of TrackBleScannerProvider: continuous detection's BLE scan as one scan the
 * platform reports to a PendingIntent.
 */
public class OreoTrackBleScannerProvider extends OneTimeBleScanner {

    TrackingStatusStore trackingManager;

    OreoTrackBleScannerProvider(TrackingStatusStore trackingManager) {
        this.trackingManager = trackingManager;
    }

    @Override
    public ScanCallbacks getScanner() {
        return new TrackBleScanner(trackingManager);
    }
}
