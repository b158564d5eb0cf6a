/*
 * Builds the collaborators the tracking code needs. Pending intents are keyed to job id 95 and the
 * tracking receiver. It also builds the status store, a level-5 log entry stamped with the current
 * time, and the database task. A session can be opened straight from the primary database of a new
 * task.
 */
package com.zalrotix.core.geofencing.tracking;

import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.log.LogEntry;

public class TrackingComponentFactory {

    int getJobId() {
        return 95;
    }

    TrackingPendingIntents createRequest(Context context, Intent intent) {
        // The id comes from getJobId here, so a subclass in this package that overrides getJobId
        // changes the id of every request intent built by this factory.
        return new TrackingPendingIntents(context, intent, getJobId(), TrackHandler_Receiver.class);
    }

    TrackingStatusStore createState(Context context) {
        return new TrackingStatusStore(context);
    }

    LogEntry createLogEntry() {
        LogEntry entry = new LogEntry();
        entry.setLevel(5);
        entry.setTimestamp(System.currentTimeMillis());
        return entry;
    }

    TrackingTask createTask(Context context) {
        return new TrackingTask(context);
    }

    protected DbSession createClient(Context context) {
        return createTask(context).openPrimary();
    }
}
