package com.zalrotix.api.__.data;

/**
 * A scanned Wi-Fi waiting to have its point pages fetched (DbSession table WifiRecord).
 */
public class WifiRecord {
    public int appId;
    public String ssid;
    public String bssid;
}
