/*
 * Builds the collaborators that BlePushMeshHandler_Receiver passes to MeshScanHandler. These are a
 * fixed request code, a preference-backed status store, pending intents aimed at the receiver,
 * level-8 log entries with a creation timestamp, and store tasks. Every call returns a new object.
 */
package com.zalrotix.api.pushlib.core.geofencing.blemesh;

import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.state.MonitorState;

class BleMeshComponentFactory {

    int getRequestCode() {
        return 0x5C;
    }

    /**
     * Returns the same BleMeshPreferences type as createPreferences, typed as MonitorState.
     */
    MonitorState createStatusStore(Context context) {
        return createPreferences(context);
    }

    LocationPendingIntents createPendingIntents(Context context, Intent intent) {
        return new LocationPendingIntents(context, intent, getRequestCode(), BlePushMeshHandler_Receiver.class);
    }

    LogEntry createLogEntry() {
        LogEntry log = new LogEntry();
        log.setLevel(8);
        // The timestamp is taken when the entry is built, not when it is logged.
        log.setTimestamp(System.currentTimeMillis());
        return log;
    }

    BleMeshPreferences createPreferences(Context context) {
        return new BleMeshPreferences(context);
    }

    BleMeshStoreTask createStoreTask(Context context) {
        return new BleMeshStoreTask(context);
    }

}
