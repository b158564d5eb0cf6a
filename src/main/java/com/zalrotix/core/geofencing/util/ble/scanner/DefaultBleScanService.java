/*
 * Binds the base scan service to BleGenreSettings, with a BleScanController over a
 * BleScanStatusStore for this service.
 */
package com.zalrotix.core.geofencing.util.ble.scanner;

import com.zalrotix.core.geofencing.ble.BleGenreSettings;

public class DefaultBleScanService extends BaseBleScanService<BleGenreSettings> {

    /**
     * The class name becomes the IntentService worker thread name.
     */
    public DefaultBleScanService() {
        super(DefaultBleScanService.class.getName());
    }

    @Override
    public ScanCallbacks<BleGenreSettings> createScanner() {
        return new BleScanController(new BleScanStatusStore(this));
    }
}
