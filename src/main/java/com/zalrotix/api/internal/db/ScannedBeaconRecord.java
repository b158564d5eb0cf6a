package com.zalrotix.api.internal.db;

/**
 * A beacon the continuous detection saw lately (DbSession table ScannedBeacon).
 */
public class ScannedBeaconRecord {
    public String beaconKey;
    public long detectedAt;
}
