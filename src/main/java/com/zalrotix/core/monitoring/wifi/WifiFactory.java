/*
 * Static factory that builds Wifi readings and WifiScanRecord scan entries by passing its
 * arguments straight to their constructors; the private constructor blocks instantiation.
 */
package com.zalrotix.core.monitoring.wifi;

import com.zalrotix.api.WifiPoint;

import java.util.Date;

public final class WifiFactory {
    private WifiFactory() {
    }

    public static Wifi createWifi(String ssid, String bssid, int rssi) {
        return new Wifi(ssid, bssid, rssi);
    }

    public static WifiScanRecord createScanRecord(WifiPoint wifiPoint, Date timestamp, int rssi, long duration, int channel) {
        return new WifiScanRecord(wifiPoint, timestamp, rssi, duration, channel);
    }
}
