/*
 * Starts a Wi-Fi scan as a sensor. Start marks the scanner's state, then checks the Wi-Fi
 * permissions, the WifiManager, whether Wi-Fi is on and location permission, stopping at the first
 * failure with one callback error. If all pass it asks WifiManager to scan and writes a log entry.
 */
package com.zalrotix.api.sensor;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.state.ScanState;
import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.core.geofencing.sensor.SensorIntents;

public class WifiSensorClient implements SensorClient {

    private final Context context;
    private final WifiScanner wifiScanner;

    public WifiSensorClient(Context context) {
        this.context = context;
        this.wifiScanner = new WifiScanner(context);
    }

    @Override
    public void stop(SensorIntents sensorIntents) {
        // Stop resets only the scan state; the status set in start is left as it is.
        wifiScanner.setScanState(ScanState.IDLE);
    }

    @Override
    public void start(SensorIntents sensorIntents, SensorCallback callback) {
        // Both values are set before any check, so they stay set even when a check below returns
        // early.
        wifiScanner.setScanState(ScanState.SCANNING);
        wifiScanner.setStatus(MonitorStatus.RUNNING);

        // Missing either Wi-Fi permission gives PERMISSION_DENIED; the message names
        // ACCESS_WIFI_STATE in both cases.
        if (!PermissionChecker.hasPermission(context, Manifest.permission.CHANGE_WIFI_STATE) ||
                !PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            callback.onError(ErrorCode.PERMISSION_DENIED,
                    Manifest.permission.ACCESS_WIFI_STATE + ".");
            return;
        }
        final WifiManager wm =
                (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            callback.onError(ErrorCode.NOT_SUPPORTED, null);
            return;
        }

        // Check order decides the code: Wi-Fi off gives SENSOR_DISABLED even when location
        // permission is also missing.
        if (!wm.isWifiEnabled()) {
            callback.onError(ErrorCode.SENSOR_DISABLED, null);
            return;
        } else if (!PermissionChecker.hasLocationPermission(context)) {
            callback.onError(ErrorCode.PERMISSION_DENIED,
                    "Denied: no location permission");
            return;
        }

        LogEntry le = new LogEntry();
        le.setTag("SensorWifiClient");
        le.setLevel(11);
        try {
            wm.startScan();
        } catch (Exception e) {
            // Any exception from startScan becomes INTERNAL_ERROR carrying its text, and execution
            // continues to the log call.
            callback.onError(ErrorCode.INTERNAL_ERROR, "SensorWifiClient:" + e);
        }

        // Written after the scan attempt whether startScan returned or threw.
        EventLogger.log(context, le);
    }
}
