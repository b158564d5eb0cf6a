package com.zalrotix.api.__.data;

import com.zalrotix.core.monitoring.wifi.Wifi;

import java.util.Objects;

/**
 * A scanned Wi-Fi of one application, queued for its point pages; keys of the same application,
 * SSID and BSSID are equal.
 */
public class WifiKey extends WifiRecord {

    public WifiKey(Wifi wifi, int appId) {
        this.appId = appId;
        this.ssid = wifi.getSsid();
        this.bssid = wifi.getBssid();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WifiKey)) {
            return false;
        }
        WifiKey other = (WifiKey) o;
        return appId == other.appId && Objects.equals(ssid, other.ssid) && Objects.equals(bssid, other.bssid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, ssid, bssid);
    }
}
