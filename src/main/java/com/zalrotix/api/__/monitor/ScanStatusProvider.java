/*
 * Lets a caller check whether a Wi-Fi scan is running and request one.
 */
package com.zalrotix.api.__.monitor;

public interface ScanStatusProvider {
    boolean isWifiScanning();

    void requestWifiScan();
}
