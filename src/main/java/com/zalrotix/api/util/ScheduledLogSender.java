package com.zalrotix.api.util;

import android.content.Context;

import com.zalrotix.core.geofencing.log.LogSenderScheduler;

/**
 * Sends the event log periodically: {@link LogSenderScheduler#start} under the public name, with
 * stop as its cancel.
 */
public final class ScheduledLogSender extends LogSenderScheduler {

    private ScheduledLogSender() {
    }

    public static void stop(Context context) {
        cancel(context);
    }
}
