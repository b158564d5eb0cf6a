/*
 * Service-based scanner used below Android O; it only holds the ScanCallbacks given by
 * BleScanFactory and returns them from getScanner.
 */
package com.zalrotix.core.geofencing.ble.scanner;

import com.zalrotix.core.geofencing.util.ble.scanner.ScanCallbacks;
import com.zalrotix.core.geofencing.util.ble.scanner.ServiceBleScanner;

public class LegacyBleScanProvider extends ServiceBleScanner {

    private ScanCallbacks scanner;

    LegacyBleScanProvider(ScanCallbacks scanner) {
        this.scanner = scanner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ScanCallbacks getScanner() {
        return scanner;
    }
}
