/*
 * Turns a start or stop request into an explicit broadcast to WifiNearbyHandler_Receiver, sent
 * only after the status service connection is up and the wait on WifiNearbyStatusStore has begun.
 * The caller's TaskCompletionSource is completed from that wait's callbacks, not from the
 * broadcast. The Task therefore follows the monitor's reported state rather than the broadcast's
 * delivery.
 */
package com.zalrotix.core.geofencing.wifinearby;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.client.WifiNearbyGeofencingSettings;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.pushlib.core.geofencing.wifinearby.WifiNearbyStatusStore;
import com.zalrotix.core.geofencing.remote.RemoteStatusService;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

/**
 * Start and stop first bind to the status service and wait for the Wi-Fi nearby monitor's state,
 * then broadcast to WifiNearbyHandler_Receiver.
 */
class WifiNearbyController {
    /**
     * WifiNearbyHandler_Receiver matches these action and extra names as string literals, so
     * renaming one here silently breaks start or stop.
     */
    static final String ACTION_START = "start";
    static final String ACTION_STOP = "stop";
    static final String EXTRA_JOB_ID = "jobId";
    static final String EXTRA_CALLBACK = "callback";

    void startGeofencing(Context context, ServiceConnector<RemoteStatusService> connector,
                         WifiNearbyGeofencingSettings settings, PendingIntent callback, TaskCompletionSource<Void> result) {
        Intent intent = new Intent(context, WifiNearbyHandler_Receiver.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_JOB_ID, settings.getJobId());
        intent.putExtra(EXTRA_CALLBACK, callback);
        // Here running is true, so the Task completes once the monitor reports that it is running.
        sendAndWait(context, connector, intent, true, result);
    }

    void stopGeofencing(Context context, ServiceConnector<RemoteStatusService> connector,
                        TaskCompletionSource<Void> result) {
        Intent intent = new Intent(context, WifiNearbyHandler_Receiver.class);
        intent.setAction(ACTION_STOP);
        // Here running is false, so the Task completes when the monitor reports that it has
        // stopped.
        sendAndWait(context, connector, intent, false, result);
    }

    /**
     * The task completes when the monitor reaches the expected state, or fails with its error.
     */
    private void sendAndWait(final Context context, final ServiceConnector<RemoteStatusService> connector,
                             final Intent intent, final boolean running, final TaskCompletionSource<Void> result) {
        Runnable connected = new Runnable() {
            @Override
            public void run() {
                connector.waitForState(running, WifiNearbyStatusStore.class, new ServiceConnector.Callback2() {
                    @Override
                    public void onStarted() {
                        // The broadcast is sent only from this callback, so nothing reaches the
                        // receiver if the connection or the wait never starts.
                        context.sendBroadcast(intent);
                    }

                    @Override
                    public void onError(GeofencingException e) {
                        result.setException(e);
                    }

                    @Override
                    public void onCompleted() {
                        result.setResult(null);
                    }
                });
            }
        };
        // When the connector reports that it cannot run the Runnable, the Task fails at once with
        // error code 8 and no broadcast is sent.
        if (!connector.runWhenConnected(connected)) {
            result.setException(new GeofencingException("サービスと接続できませんでした", 8));
        }
    }
}
