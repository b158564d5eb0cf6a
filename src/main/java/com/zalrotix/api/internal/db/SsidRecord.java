package com.zalrotix.api.internal.db;

/**
 * An SSID of the server's filter list (DbSession table Ssid).
 */
public class SsidRecord {
    public final String ssid;

    public SsidRecord(String ssid) {
        this.ssid = ssid;
    }
}
