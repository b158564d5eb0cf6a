package com.zalrotix.api.pushlib.core.geofencing.wifinearby;

import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.log.LogEntry;

/**
 * Creates the collaborators that the Wi-Fi nearby receiver, manager and service need. Every method
 * returns a new instance on each call, with no caching. Log entries get level 4 and the current
 * time, and the request code is fixed at 94.
 */
class WifiNearbyFactory {
    int getRequestCode() {
        return 94;
    }

    WifiNearbyEvent createReceiverEvent(Context context, Intent intent) {
        return new WifiNearbyEvent(context, intent, getRequestCode(), WifiPushNearbyHandler_Receiver.class);
    }

    WifiNearbyStatusStore createPushState(Context context) {
        return new WifiNearbyStatusStore(context);
    }

    LogEntry newLogEvent() {
        LogEntry log = new LogEntry();
        log.setLevel(4);
        log.setTimestamp(System.currentTimeMillis());
        return log;
    }

    WifiNearbyDbHelper createRepository(Context context) {
        return new WifiNearbyDbHelper(context);
    }
}
