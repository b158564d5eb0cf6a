/*
 * Pre-Oreo scanner provider that plugs tracking callbacks into the service-based scanner base
 * class, handing out a new TrackBleScanner bound to the shared TrackingStatusStore on each
 * request.
 */
package com.zalrotix.core.geofencing.tracking.ble;

import com.zalrotix.core.geofencing.tracking.TrackingStatusStore;
import com.zalrotix.core.geofencing.util.ble.scanner.ScanCallbacks;
import com.zalrotix.core.geofencing.util.ble.scanner.ServiceBleScanner;

public class TrackBleScannerProvider extends ServiceBleScanner {

    TrackingStatusStore trackingManager;

    TrackBleScannerProvider(TrackingStatusStore trackingManager) {
        this.trackingManager = trackingManager;
    }

    @Override
    public ScanCallbacks getScanner() {
        return new TrackBleScanner(trackingManager);
    }
}
