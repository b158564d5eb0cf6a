/*
 * Adds three alarm pending intents to ScanPendingIntents. Each targets the receiver class and is
 * keyed by the action strings "requestLocation", "location" and "locationTimeout". Each public
 * getter passes create true to AlarmIntentHelper.create, and each cancel method passes false for
 * the same action. So each pair refers to the same action and parent intent, and differs only in
 * that flag.
 */
package com.zalrotix.api.pushlib.core.geofencing.blemesh;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.sighting.ScanPendingIntents;

class LocationPendingIntents extends ScanPendingIntents {
    LocationPendingIntents(Context context, Intent parentIntent, int requestCode, Class<? extends BroadcastReceiver> receiverClass) {
        super(context, parentIntent, requestCode, receiverClass);
    }

    /**
     * Builds the intent with action "requestLocation", which backs getRequestLocation and
     * cancelRequestLocation.
     */
    private PendingIntent buildRepairIntent(boolean create) {
        // context, parentIntent and broadcastReceiverClass are fields inherited from
        // ScanPendingIntents and set by the super constructor.
        return AlarmIntentHelper.create(context, parentIntent, "requestLocation", broadcastReceiverClass, create);
    }

    /**
     * The "location" action matches the "location" case in BlePushMeshHandler_Receiver.onReceive.
     */
    private PendingIntent buildLocationIntent(boolean create) {
        return AlarmIntentHelper.create(context, parentIntent, "location", broadcastReceiverClass, create);
    }

    private PendingIntent buildLocationTimeoutIntent(boolean create) {
        return AlarmIntentHelper.create(context, parentIntent, "locationTimeout", broadcastReceiverClass, create);
    }

    PendingIntent getRequestLocation() {
        return buildRepairIntent(true);
    }
    PendingIntent cancelRequestLocation() { return buildRepairIntent(false); }

    PendingIntent getLocation() {
        return buildLocationIntent(true);
    }
    PendingIntent cancelLocation() { return buildLocationIntent(false); }

    PendingIntent getLocationTimeout() {
        return buildLocationTimeoutIntent(true);
    }
    PendingIntent cancelLocationTimeout() { return buildLocationTimeoutIntent(false); }

}
