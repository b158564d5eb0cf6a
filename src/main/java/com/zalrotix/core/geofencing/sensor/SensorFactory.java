/*
 * Builds the collaborators that SensorActionHandler receives: intents bound to
 * SensorHandler_Receiver with a fixed request code, stores for the loop interval, status and scan
 * settings, the receiver loader, the dispatcher, and a fresh log entry stamped with wall-clock
 * time.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.state.PreferenceStoreBase;

class SensorFactory {
    int getRequestCode() {
        return 88;
    }

    /**
     * SensorManagerImpl.isRunning passes a null intent here only to read the started state.
     */
    SensorIntents createSensorTask(Context context, Intent intent) {
        return new SensorIntents(context, intent, getRequestCode(), SensorHandler_Receiver.class);
    }

    SensorIntervalStore createIntervalStore(Context context) {
        return new SensorIntervalStore(context);
    }

    LogEntry createRequest() {
        LogEntry request = new LogEntry();
        request.setLevel(12);
        request.setTimestamp(System.currentTimeMillis());
        return request;
    }

    PreferenceStoreBase createStatusStore(Context context) {
        return new SensorStatusStore( context );
    }

    SensorReceiverLoader createMonitorManager(Context context) {
        return new SensorReceiverLoader(context);
    }

    SensorDispatcher createDispatcher(Context context) {
        return  new SensorDispatcher(context);
    }

    ScanStatusPrefs createSettingsReader(Context context) {
        return new ScanStatusPrefs( context );
    }

}
