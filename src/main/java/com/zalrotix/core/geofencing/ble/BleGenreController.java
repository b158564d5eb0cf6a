/*
 * Drives BLE genre monitoring through a bound connection to the remote status service. Each start
 * or stop call first waits for the connection, then waits for the BleScanSource-backed service to
 * reach the wanted state, and then broadcasts a command to BleGenreHandler_Receiver. The caller
 * sees the outcome only through the TaskCompletionSource it passed in. A refused connection
 * request becomes a GeofencingException with code 8 at once. The query path sends no broadcast; it
 * combines the service state with the handler's own active flag.
 */
package com.zalrotix.core.geofencing.ble;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.client.IBeaconGenreGeofencingSettings;
import com.zalrotix.api.internal.state.PreferenceStoreBase;
import com.zalrotix.api.internal.alarm.AlarmReceiverBase;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.core.geofencing.remote.RemoteStatusService;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

/**
 * Starts, stops and queries BLE genre monitoring through the remote status service; every outcome
 * is reported through the given TaskCompletionSource.
 */
class BleGenreController {

    /**
     * Service class passed to both waitForState and isRunning, so all three operations check the
     * state of this one class.
     */
    private final Class<? extends PreferenceStoreBase> serviceClass = BleScanSource.class;

    void stopGenre(final Context context, final ServiceConnector<RemoteStatusService> connector, final TaskCompletionSource<Void> callback) {

        // When runWhenConnected returns false, the branch below settles the callback; otherwise
        // the runnable's callbacks settle it.
        if (!connector.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Target state false mirrors the true used by startGenre. The stop broadcast goes
                // out from onStarted, but the task is settled only from onError or onCompleted.
                connector.waitForState(false, serviceClass, new ServiceConnector.Callback2() {
                    @Override
                    public void onStarted() {
                        Intent intent = new Intent(context, BleGenreHandler_Receiver.class);
                        intent.setAction("stop");
                        context.sendBroadcast(intent);
                    }

                    @Override
                    public void onError(GeofencingException e) {
                        callback.setException(e);
                    }

                    @Override
                    public void onCompleted() {
                        callback.setResult((Void) null);
                    }
                });
            }
        })) {
            callback.setException(new GeofencingException("サービスと接続できませんでした", 8));
        }
    }

    void startGenre(final Context context, final ServiceConnector<RemoteStatusService> connector, final TaskCompletionSource<Void> callback, final IBeaconGenreGeofencingSettings settings, final PendingIntent callbackIntent) {

        if (!connector.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                connector.waitForState(true, serviceClass, new ServiceConnector.Callback2() {
                    @Override
                    public void onStarted() {
                        // The public settings are converted to ScanSettings2 for the broadcast,
                        // and the caller's PendingIntent travels with them under the "callback"
                        // extra.
                        ScanSettings2 settings2 = new ScanSettings2(settings);
                        Intent intent = new Intent(context, BleGenreHandler_Receiver.class);
                        intent.setAction("start");

                        intent.putExtra("callback", callbackIntent);
                        intent.putExtra("settings", settings2);
                        context.sendBroadcast(intent);
                    }

                    @Override
                    public void onError(GeofencingException e) {
                        callback.setException(e);
                    }

                    @Override
                    public void onCompleted() {
                        callback.setResult((Void) null);
                    }
                });
            }
        })) {
            callback.setException(new GeofencingException("サービスと接続できませんでした", 8));
        }
    }

    void isGenreRunning(final Context context, final ServiceConnector<RemoteStatusService> connector, final TaskCompletionSource<Boolean> callback) {

        if (!connector.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // createHandler gets a null second argument; only the handler's isActive flag is
                // used here.
                AlarmReceiverBase handler = new BleComponentFactory().createHandler(context, null);

                // Both conditions must hold, so a running service with an inactive handler still
                // yields false.
                boolean running = connector.isRunning(serviceClass) && handler.isActive();
                callback.setResult(running);
                // The connection is released only after the result has been set.
                connector.unbind();
            }
        })) {
            callback.setException(new GeofencingException("サービスと接続できませんでした", 8));
        }
    }
}
