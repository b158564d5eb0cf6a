/*
 * Public entry point for mesh geofencing that turns each call into a Task. It creates a
 * TaskCompletionSource, hands it with a new ServiceConnector to BleMeshController, and returns the
 * task the controller settles later. clearCache instead runs synchronously: it wipes the location
 * and MAC address caches inside a database task, then notifies each BleGeofenceListener found by
 * ServiceLoader. Every operation uses the application context captured at construction.
 */
package com.zalrotix.core.geofencing.blemesh;

import android.app.PendingIntent;
import android.content.Context;

import com.zalrotix.api.client.IBeaconMeshGeofencingClient;
import com.zalrotix.api.client.IBeaconMeshGeofencingSettings;
import com.zalrotix.api.internal.cache.CacheDatabase;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.service.BleGeofenceListener;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.task.Task;
import com.zalrotix.core.geofencing.remote.RemoteStatusService;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

import java.util.ServiceLoader;

public class BleMeshGeofencingClient implements IBeaconMeshGeofencingClient {

    private Context context;

    private BleMeshController controller;

    public BleMeshGeofencingClient(Context context) {
        this.context = context.getApplicationContext();
        // One controller serves every call, while each call gets its own ServiceConnector.
        controller = new BleMeshController();
    }

    @Override
    public void clearCache() {
        // キャッシュをクリアします。
        new BleMeshCacheTask(context).withDatabase(new TaskRunner.DbTransaction<Void, CacheDatabase>() {
            @Override
            public Void execute(CacheDatabase cache) {
                cache.getLocationCache().deleteAll();
                cache.getMacAddressCache().clear();
                return null;
            }
        });
        // アダプタに対する処理を実行します。
        for (BleGeofenceListener extension : ServiceLoader.load(BleGeofenceListener.class)) {
            extension.clearAll(context);
        }
    }

    @Override
    public Task<Boolean> isRunning(){
        TaskCompletionSource<Boolean> callback = new TaskCompletionSource<>();
        controller.isMeshRunning(context,new ServiceConnector<>(context, RemoteStatusService.class),callback);
        return callback.getTask();
    }

    @Override
    public Task<Void> startGeofencing(IBeaconMeshGeofencingSettings settings, PendingIntent callbackIntent) {
        // Both arguments are checked before any work starts; a null throws
        // IllegalArgumentException and never reaches the controller.
        if (settings == null) {
            throw new IllegalArgumentException("settings must not be null.");
        }
        if (callbackIntent == null) {
            throw new IllegalArgumentException("pendingIntent must not be null.");
        }

        TaskCompletionSource<Void> callback = new TaskCompletionSource<>();
        controller.startMesh(
                context,
                new ServiceConnector<RemoteStatusService>(context, RemoteStatusService.class),
                callback,
                settings,
                callbackIntent
        );
        return callback.getTask();
    }

    @Override
    public Task<Void> stopGeofencing(){
        // Stopping takes no settings; the task completes or fails when the controller settles the
        // callback.
        TaskCompletionSource<Void> callback = new TaskCompletionSource<>();
        controller.stopMesh(
                context,
                new ServiceConnector<RemoteStatusService>(context, RemoteStatusService.class),
                callback);
        return callback.getTask();
    }
}
