package com.zalrotix.core.geofencing.wifinearby;

import android.content.Context;

import com.zalrotix.core.geofencing.sensor.ScanStatusPrefs;

import java.util.concurrent.TimeUnit;

/**
 * Scan settings of the Wi-Fi nearby monitor.
 */
public final class WifiNearbyConfig {

    private static final long DEFAULT_SCAN_INTERVAL = TimeUnit.MINUTES.toMillis(1);

    private WifiNearbyConfig() {
    }

    /**
     * @return the scan methods used unless the scan manager's settings name one with the
     * connection info: the scan results (WifiMonitorBase.SCAN_RESULTS_FLAG)
     */
    public static int getScanFlags(Context context) {
        return 0x01;
    }

    /**
     * @return the Wi-Fi scan interval (ms) of the scan manager's settings, one minute while none
     * is set
     */
    public static long getScanInterval(Context context) {
        long interval = new ScanStatusPrefs(context).getWifiScanInterval();
        return interval < 0 ? DEFAULT_SCAN_INTERVAL : interval;
    }
}
