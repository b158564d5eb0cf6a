/*
 * Turns broadcast actions into calls on one static GpsMeshGeofencingJob. Android makes a new
 * receiver instance per broadcast, so the handler and factory are static to share them across
 * broadcasts. Each broadcast still gets fresh helpers, a fresh log and a fresh db task from the
 * factory. A null intent, a null action or an action outside the four cases does nothing.
 */
package com.zalrotix.api.pushlib.core.geofencing.gpsmesh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class GpsPushMeshHandler_Receiver extends BroadcastReceiver {
    private static final GpsMeshGeofencingJob handler = new GpsMeshGeofencingJob();
    private static final GpsPushMeshFactory helperFactory = new GpsPushMeshFactory();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent and an intent without an action both end here with no effect.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        switch (action) {
            case "start":
                handler.startMonitoring(
                        context,
                        intent,
                        helperFactory.getRequestCode(),
                        helperFactory.createLog(),
                        helperFactory.createLocationHelper(context),
                        helperFactory.createReceiverHelper(context, intent),
                        helperFactory.createDbTask(context));
                break;
            case "stop":
                handler.stopGeofencing(
                        context,
                        helperFactory.getRequestCode(),
                        helperFactory.createLog(),
                        helperFactory.createLocationHelper(context),
                        helperFactory.createReceiverHelper(context, intent),
                        helperFactory.createDbTask(context));
                break;
            case "callback":
                // The callback path needs only the intent, request code and log; no location or
                // database helpers are built for it.
                handler.dispatchIntent(
                        context,
                        intent,
                        helperFactory.getRequestCode(),
                        helperFactory.createLog());
                break;
            case "location":
                // Location updates get the same helper set as start, including the broadcast
                // intent passed to the receiver helper.
                handler.handleLocationUpdate(
                        context,
                        intent,
                        helperFactory.getRequestCode(),
                        helperFactory.createLog(),
                        helperFactory.createLocationHelper(context),
                        helperFactory.createReceiverHelper(context, intent),
                        helperFactory.createDbTask(context));
                break;
        }
    }
}
