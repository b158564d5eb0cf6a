/*
 * Ties the inherited location-alarm behaviour to this package's request code and receiver class,
 * adding nothing itself.
 */
package com.zalrotix.api.pushlib.core.geofencing.gpsmesh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.location.LocationAlarms;

class GpsPushMeshBroadcast extends LocationAlarms {
    GpsPushMeshBroadcast(Context context, Intent intent, int code, Class<? extends BroadcastReceiver> receiverCls) {
        super(context, intent, code, receiverCls);
    }
}
