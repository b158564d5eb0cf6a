package com.zalrotix.api.client;

import android.app.PendingIntent;

import com.zalrotix.api.task.Task;

/**
 * GPS mesh geofencing: enter and exit results go to the given PendingIntent.
 */
public interface GpsMeshGeofencingClient {

    Task<Void> startGeofencing(GpsMeshGeofencingSettings settings, PendingIntent pendingIntent);

    Task<Void> stopGeofencing();
}
