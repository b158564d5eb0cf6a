package com.zalrotix.api.__.db;

/**
 * A Wi-Fi the continuous detection saw lately (DbSession table KnownWifi).
 */
public class KnownWifi {
    public String bssid;
    public String ssid;
    public long date;
}
