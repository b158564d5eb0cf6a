/*
 * Supplies BaseBleScanService with the tracking feature's scan callbacks for the service path used
 * before API 26.
 */
package com.zalrotix.core.geofencing.tracking.ble;

import com.zalrotix.core.geofencing.tracking.TrackingRequest;
import com.zalrotix.core.geofencing.tracking.TrackingStatusStore;
import com.zalrotix.core.geofencing.util.ble.scanner.BaseBleScanService;
import com.zalrotix.core.geofencing.util.ble.scanner.ScanCallbacks;

/**
 * Continuous detection's BLE scan as a service (before API 26).
 */
public class TrackBleScanService extends BaseBleScanService<TrackingRequest> {

    public TrackBleScanService() {
        // The class name is passed to the base service as its name.
        super(TrackBleScanService.class.getName());
    }

    @Override
    public ScanCallbacks<TrackingRequest> createScanner() {
        // The service itself serves as the store's context.
        return new TrackBleScanner(new TrackingStatusStore(this));
    }
}
