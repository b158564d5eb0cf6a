/*
 * IntentService counterpart of BleScanReceiver that names its worker after its own class. Each
 * createScanner call builds a new BleScanController over a BleScanSource bound to this service.
 */
package com.zalrotix.core.geofencing.ble.scanner;

import com.zalrotix.core.geofencing.ble.BleGenreSettings;
import com.zalrotix.core.geofencing.ble.BleScanSource;
import com.zalrotix.core.geofencing.util.ble.scanner.BaseBleScanService;
import com.zalrotix.core.geofencing.util.ble.scanner.ScanCallbacks;

public class BleScanService extends BaseBleScanService<BleGenreSettings> {

    public BleScanService() {
        super(BleScanService.class.getName());
    }

    @Override
    public ScanCallbacks<BleGenreSettings> createScanner() {
        BleScanSource adapter = new BleScanSource(this);
        return new BleScanController(adapter);
    }
}
