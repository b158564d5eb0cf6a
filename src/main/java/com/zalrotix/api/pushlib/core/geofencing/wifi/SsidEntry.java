/*
 * Holds one row of the PushSsidListCache table: a single SSID string.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifi;

public class SsidEntry {
    public String ssid;

    public SsidEntry() {
    }

    public SsidEntry(final String ssid) {
        this.ssid = ssid;
    }
}
