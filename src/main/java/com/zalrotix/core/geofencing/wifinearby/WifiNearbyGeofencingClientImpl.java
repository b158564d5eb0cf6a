/*
 * Public entry for Wi-Fi nearby geofencing, which checks the arguments and then hands each start
 * or stop to one shared WifiNearbyController. Each call passes the controller a fresh
 * ServiceConnector to RemoteStatusService and a new TaskCompletionSource. The Task is returned at
 * once and is completed later by the controller's callbacks.
 */
package com.zalrotix.core.geofencing.wifinearby;

import android.app.PendingIntent;
import android.content.Context;

import com.zalrotix.api.client.WifiNearbyGeofencingClient;
import com.zalrotix.api.client.WifiNearbyGeofencingSettings;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.task.Task;
import com.zalrotix.core.geofencing.remote.RemoteStatusService;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

/**
 * Client for Wi-Fi nearby geofencing; each call returns a Task filled by WifiNearbyController.
 */
public class WifiNearbyGeofencingClientImpl implements WifiNearbyGeofencingClient {

    private final Context context;
    private final WifiNearbyController controller = new WifiNearbyController();

    public WifiNearbyGeofencingClientImpl(Context context) {
        // Only the application context is kept, so the client does not hold the caller's Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Task<Void> startGeofencing(WifiNearbyGeofencingSettings settings, PendingIntent pendingIntent) {
        // Missing arguments throw synchronously instead of failing the Task.
        if (settings == null) {
            throw new IllegalArgumentException("settings must not be null.");
        }
        if (pendingIntent == null) {
            throw new IllegalArgumentException("pendingIntent must not be null.");
        }
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        // A new connector per call means each start or stop binds its own connection to the status
        // service.
        controller.startGeofencing(context, new ServiceConnector<>(context, RemoteStatusService.class), settings, pendingIntent, result);
        return result.getTask();
    }

    @Override
    public Task<Void> stopGeofencing() {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        controller.stopGeofencing(context, new ServiceConnector<>(context, RemoteStatusService.class), result);
        return result.getTask();
    }
}
