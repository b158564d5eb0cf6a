/*
 * Runs BLE scanning as a sensor: scan status is kept in a BleScanStatusStore made once per client,
 * and start asks a factory, given that store, for a scanner that sends results to the BLE scan
 * intent.
 */
package com.zalrotix.api.sensor;

import android.app.PendingIntent;
import android.content.Context;

import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.core.geofencing.sensor.SensorIntents;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanStatusStore;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanner;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScannerFactory;

public class BleSensorClient implements SensorClient {
    private final BleScanStatusStore bleScanner;
    private final Context context;

    public BleSensorClient(Context context) {
        this.context = context;
        this.bleScanner = new BleScanStatusStore(this.context);
    }

    @Override
    public void stop(SensorIntents sensorIntents) {
        // Stop only records IDLE in the store; the scanner and the intent are not touched here.
        bleScanner.setStatus(MonitorStatus.IDLE);
    }

    @Override
    public void start(SensorIntents sensorIntents, SensorCallback callback) {
        // RUNNING is written before a scanner is sought, and the same store goes to the factory.
        bleScanner.setStatus(MonitorStatus.RUNNING);
        BleScanner scanner = BleScannerFactory.create(this.context, bleScanner);
        PendingIntent pendingIntent = sensorIntents.getBleScanIntent();

        // No scanner from the factory means NOT_SUPPORTED is reported and no scan starts.
        if (scanner != null) {
            scanner.startScan(this.context, pendingIntent);
        } else {
            callback.onError(ErrorCode.NOT_SUPPORTED, null);
        }
    }
}
