/*
 * Starts and stops the GPS mesh through GpsMeshController and wraps each call in a Task that is
 * already completed when it is returned. Any exception from the controller escapes the call itself
 * instead of failing the Task.
 */
package com.zalrotix.core.geofencing.gpsmesh;

import android.app.PendingIntent;
import android.content.Context;

import com.zalrotix.api.client.GpsMeshGeofencingClient;
import com.zalrotix.api.client.GpsMeshGeofencingSettings;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.task.Task;

/**
 * Client of the GPS mesh geofencing; each call completes once its broadcast is sent.
 */
public class GpsMeshGeofencingClientImpl implements GpsMeshGeofencingClient {

    private final Context context;
    private final GpsMeshController controller = new GpsMeshController();

    public GpsMeshGeofencingClientImpl(Context context) {
        // Only the application context is kept, so the client does not hold on to the caller's
        // Activity or Service.
        this.context = context.getApplicationContext();
    }

    @Override
    public Task<Void> startGeofencing(GpsMeshGeofencingSettings settings, PendingIntent callbackIntent) {
        if (settings == null) {
            throw new IllegalArgumentException("settings must not be null.");
        }
        if (callbackIntent == null) {
            throw new IllegalArgumentException("pendingIntent must not be null.");
        }
        TaskCompletionSource<Void> callback = new TaskCompletionSource<>();
        // The controller runs synchronously. If it throws, setResult is never reached and the
        // exception goes straight to the caller.
        controller.startMesh(context, settings, callbackIntent);
        callback.setResult(null);
        return callback.getTask();
    }

    @Override
    public Task<Void> stopGeofencing() {
        TaskCompletionSource<Void> callback = new TaskCompletionSource<>();
        controller.stopMesh(context);
        callback.setResult(null);
        return callback.getTask();
    }
}
