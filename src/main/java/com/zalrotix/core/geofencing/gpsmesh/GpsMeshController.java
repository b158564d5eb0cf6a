package com.zalrotix.core.geofencing.gpsmesh;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.client.GpsMeshGeofencingSettings;
import com.zalrotix.api.pushlib.core.geofencing.gpsmesh.GpsPushMeshHandler_Receiver;

/**
 * Starts and stops the GPS mesh job with broadcasts to its handler receiver (the GPS mesh's one
 * receiver, GpsPushMeshHandler_Receiver).
 */
class GpsMeshController {

    /**
     * Keeps the app's job id for the background fetch and sends "start" with the app's
     * PendingIntent as "callback".
     */
    void startMesh(Context context, GpsMeshGeofencingSettings settings, PendingIntent callbackIntent) {
        GpsMeshIntervalPolicy.setJobId(context, settings.getJobId());
        Intent intent = new Intent(context, GpsPushMeshHandler_Receiver.class);
        intent.setAction("start");
        intent.putExtra("callback", callbackIntent);
        context.sendBroadcast(intent);
    }

    void stopMesh(Context context) {
        Intent intent = new Intent(context, GpsPushMeshHandler_Receiver.class);
        intent.setAction("stop");
        context.sendBroadcast(intent);
    }
}
