package com.zalrotix.core.geofencing.util.ble.scanner;

import android.app.IntentService;
import android.app.PendingIntent;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.zalrotix.api.internal.ble.BleDevice;
import com.zalrotix.api.internal.state.ScanState;

import java.util.ArrayList;
import java.util.List;

/**
 * What a feature gives the shared BLE scanners: where scan results go, its scan state, and how
 * the seen devices become the feature's results.
 *
 * @param <T> one result the feature's callback receives
 */
public interface ScanCallbacks<T> {

    /**
     * The PendingIntent the platform delivers scan results to. With a callback it is created
     * when missing; without one only an existing PendingIntent is returned, or null.
     */
    PendingIntent getScanIntent(Context context, PendingIntent callback);

    Class<? extends IntentService> getServiceClass();

    boolean isScanEnabled(Context context);

    ArrayList<T> convertScanResults(Context context, List<ScanResult> results);

    ArrayList<T> convertDevices(Context context, List<BleDevice> devices);

    void setScanState(Context context, ScanState state);

    void setScanStartTime(Context context, long time);
}
