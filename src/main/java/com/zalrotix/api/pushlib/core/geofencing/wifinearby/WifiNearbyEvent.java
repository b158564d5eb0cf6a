package com.zalrotix.api.pushlib.core.geofencing.wifinearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.monitor.ScanTimeoutAlarms;

/**
 * Adds nothing to ScanTimeoutAlarms. WifiNearbyFactory builds it with request code 94 and
 * WifiPushNearbyHandler_Receiver as the event receiver.
 */
class WifiNearbyEvent extends ScanTimeoutAlarms {
    WifiNearbyEvent(Context context, Intent intent, int requestCode, Class<? extends BroadcastReceiver> eventReceiverClass) {
        super(context, intent, requestCode, eventReceiverClass);
    }
}
