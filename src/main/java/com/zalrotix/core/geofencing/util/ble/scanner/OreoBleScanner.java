package com.zalrotix.core.geofencing.util.ble.scanner;

/**
 * The scanner for API 26 and later: one scan that the platform reports to a PendingIntent.
 */
public class OreoBleScanner extends OneTimeBleScanner {

    private final ScanCallbacks scanner;

    public OreoBleScanner(ScanCallbacks scanner) {
        this.scanner = scanner;
    }

    @Override
    public ScanCallbacks getScanner() {
        return scanner;
    }
}
