package com.zalrotix.api.client;

import android.app.PendingIntent;

import com.zalrotix.api.task.Task;

/**
 * iBeacon mesh geofencing: enter and exit results go to the given PendingIntent.
 */
public interface IBeaconMeshGeofencingClient {

    Task<Void> startGeofencing(IBeaconMeshGeofencingSettings settings, PendingIntent pendingIntent);

    Task<Void> stopGeofencing();

    Task<Boolean> isRunning();

    void clearCache();
}
