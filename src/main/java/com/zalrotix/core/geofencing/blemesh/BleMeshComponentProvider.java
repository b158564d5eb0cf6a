package com.zalrotix.core.geofencing.blemesh;

import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.state.MonitorState;

/**
 * Makes the collaborators of each BleMeshHandler_Receiver broadcast, new on every call.
 */
class BleMeshComponentProvider {

    /**
     * @return the request code of the mesh's PendingIntents and results
     */
    int provideRepository() {
        return 94;
    }

    MonitorState provideScanner(Context context) {
        return provideLocationClient(context);
    }

    LocationMonitorState provideLocationClient(Context context) {
        return new LocationMonitorState(context);
    }

    /**
     * @return a log entry stamped now
     */
    LogEntry provideCacheTask() {
        LogEntry log = new LogEntry();
        log.setLevel(8);
        log.setTimestamp(System.currentTimeMillis());
        return log;
    }

    BleMeshHandler provideSettings(Context context, Intent intent) {
        return new BleMeshHandler(context, intent, provideRepository(), BleMeshHandler_Receiver.class);
    }

    BleMeshCacheTask provideScheduler(Context context) {
        return new BleMeshCacheTask(context);
    }
}
