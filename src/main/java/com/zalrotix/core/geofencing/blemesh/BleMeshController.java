/*
 * Drives the iBeacon mesh monitoring through a ServiceConnector to the remote status service.
 * Start and stop both wait for the connection. They then ask the connector to wait until the
 * LocationMonitorState status is running or stopped, and send the start or stop broadcast to
 * BleMeshHandler_Receiver from the connector's onStarted callback. The query reads that status
 * together with whether the callback PendingIntent is still kept, then unbinds. A failure to
 * connect fails the task with error code 8.
 */
package com.zalrotix.core.geofencing.blemesh;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.client.IBeaconMeshGeofencingSettings;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.core.geofencing.remote.RemoteStatusService;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

/**
 * Starts, stops and queries the iBeacon mesh monitoring through the remote status service; every
 * outcome is reported through the given TaskCompletionSource.
 */
class BleMeshController {

    void startMesh(final Context context, final ServiceConnector<RemoteStatusService> connector, final TaskCompletionSource<Void> callback,
                   final IBeaconMeshGeofencingSettings settings, final PendingIntent callbackIntent) {
        // Waits for the running state; the "start" broadcast carries the app's PendingIntent
        // and the settings.
        Intent intent = new Intent(context, BleMeshHandler_Receiver.class);
        intent.setAction("start");
        intent.putExtra("callback", callbackIntent);
        // MeshSettings is Parcelable, so the copied settings can travel in the broadcast's extras.
        intent.putExtra("settings", new MeshSettings(settings));
        waitForState(context, connector, callback, true, intent);
    }

    void stopMesh(Context context, ServiceConnector<RemoteStatusService> connector, TaskCompletionSource<Void> callback) {
        Intent intent = new Intent(context, BleMeshHandler_Receiver.class);
        intent.setAction("stop");
        waitForState(context, connector, callback, false, intent);
    }

    void isMeshRunning(final Context context, final ServiceConnector<RemoteStatusService> connector, final TaskCompletionSource<Boolean> callback) {
        if (!connector.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Running only while the status is and the callback broadcast is kept.
                boolean running = connector.isRunning(LocationMonitorState.class)
                        && new BleMeshComponentProvider().provideSettings(context, null).isStarted();
                callback.setResult(running);
                // The query needs the connection only for this one read, so it unbinds once the
                // result is set.
                connector.unbind();
            }
        })) {
            // When runWhenConnected returns false, the task fails here with code 8 instead of
            // waiting.
            callback.setException(new GeofencingException("サービスと接続できませんでした", 8));
        }
    }

    private void waitForState(final Context context, final ServiceConnector<RemoteStatusService> connector, final TaskCompletionSource<Void> callback,
                              final boolean running, final Intent intent) {
        if (!connector.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // running is true for start and false for stop. The intent is sent only from
                // onStarted, so the broadcast follows the connector's callback, not the call
                // itself. The task completes on onCompleted and fails with the connector's
                // exception on onError.
                connector.waitForState(running, LocationMonitorState.class, new ServiceConnector.Callback2() {
                    @Override
                    public void onStarted() {
                        context.sendBroadcast(intent);
                    }

                    @Override
                    public void onError(GeofencingException e) {
                        callback.setException(e);
                    }

                    @Override
                    public void onCompleted() {
                        callback.setResult(null);
                    }
                });
            }
        })) {
            callback.setException(new GeofencingException("サービスと接続できませんでした", 8));
        }
    }
}
