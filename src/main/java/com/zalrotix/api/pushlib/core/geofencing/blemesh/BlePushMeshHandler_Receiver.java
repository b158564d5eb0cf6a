/*
 * Receives broadcasts and routes them by action string to one shared MeshScanHandler. For each
 * broadcast it builds the collaborators that call needs from BleMeshComponentFactory. "start" and
 * "stop" are the actions BlePushMeshController sends, and "location" matches an action that
 * LocationPendingIntents builds for this receiver. "bleScan" and "callback" are also routed. A
 * null intent, a null action or any other action is ignored.
 */
package com.zalrotix.api.pushlib.core.geofencing.blemesh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BlePushMeshHandler_Receiver extends BroadcastReceiver
{

    /**
     * Both fields are static, so every receiver instance in the process shares one handler and one
     * factory. Any state the handler keeps persists between broadcasts.
     */
    private static final MeshScanHandler handler = new MeshScanHandler();
    private static final BleMeshComponentFactory factory = new BleMeshComponentFactory();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Guards against a null intent before reading its action.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        switch (action) {
            case "start":
                // "start" and "bleScan" pass createStatusStore, while "stop" and "location" pass
                // createPreferences. Both produce a BleMeshPreferences.
                handler.startMonitoring(context, intent,
                        factory.getRequestCode(),
                        factory.createStatusStore(context),
                        factory.createLogEntry(),
                        factory.createPendingIntents(context, intent),
                        factory.createStoreTask(context));
                break;

            case "stop":
                handler.stopMonitoring(context,
                        factory.createLogEntry(),
                        factory.createPreferences(context),
                        factory.getRequestCode(),
                        factory.createPendingIntents(context, intent),
                        factory.createStoreTask(context));
                break;
            case "bleScan":
                handler.handleScanResult(context,
                        intent,
                        factory.createLogEntry(),
                        factory.getRequestCode(),
                        factory.createStatusStore(context),
                        factory.createPendingIntents(context, intent),
                        factory.createStoreTask(context));
                break;

            case "callback":
                // Only the log entry and the request code are passed. This case builds no store,
                // pending intents or task.
                handler.dispatchScanIntent(context, intent, factory.createLogEntry(), factory.getRequestCode());
                break;
            case "location":
                handler.handleLocationUpdate(context,
                        intent,
                        factory.getRequestCode(),
                        factory.createLogEntry(),
                        factory.createPreferences(context),
                        factory.createPendingIntents(context, intent),
                        factory.createStoreTask(context));
                break;
        }
    }

}
