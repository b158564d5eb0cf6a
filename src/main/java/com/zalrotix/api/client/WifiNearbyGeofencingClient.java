package com.zalrotix.api.client;

import android.app.PendingIntent;

import com.zalrotix.api.task.Task;

/**
 * Wi-Fi nearby geofencing: enter and exit results go to the given PendingIntent.
 */
public interface WifiNearbyGeofencingClient {

    Task<Void> startGeofencing(WifiNearbyGeofencingSettings settings, PendingIntent pendingIntent);

    Task<Void> stopGeofencing();
}
