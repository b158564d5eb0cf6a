/*
 * Builds the collaborators the receiver passes to its handler, as a new instance on every call.
 * Request code 96 is shared by the alarm helper and the handler calls, so both refer to the same
 * pending alarm.
 */
package com.zalrotix.api.pushlib.core.geofencing.gpsmesh;

import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.log.LogEntry;

class GpsPushMeshFactory {
    int getRequestCode() {
        return 96;
    }

    GpsPushMeshBroadcast createReceiverHelper(Context context, Intent intent) {
        return new GpsPushMeshBroadcast(context, intent, getRequestCode(), GpsPushMeshHandler_Receiver.class);
    }

    BackgroundStatusStore createLocationHelper(Context context) {
        return new BackgroundStatusStore(context);
    }

    LogEntry createLog() {
        LogEntry log = new LogEntry();
        log.setLevel(3);
        // Stamps the entry with its creation time and level 3.
        log.setTimestamp(System.currentTimeMillis());
        return log;
    }

    GpsPushMeshDbTask createDbTask(Context context) {
        return new GpsPushMeshDbTask(context);
    }
}
