/*
 * Broadcast receiver that routes mesh actions by name to one BleMeshScanManager: start, stop,
 * scan, bleScan, callback and location. Each case gets its collaborators from
 * BleMeshComponentProvider at call time, and settings are built from the incoming intent. The
 * manager therefore gets fresh settings, scanner and scheduler objects on every broadcast. Null
 * intents, missing actions and unknown actions are ignored.
 */
package com.zalrotix.core.geofencing.blemesh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BleMeshHandler_Receiver extends BroadcastReceiver {
    /**
     * Static, so one manager and one provider are shared by every receiver instance in the
     * process.
     */
    private static final BleMeshScanManager handler = new BleMeshScanManager();
    private static final BleMeshComponentProvider provider = new BleMeshComponentProvider();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action ends the call before any collaborator is created.
        String action = intent != null ? intent.getAction() : null;
        if(action == null){
            return;
        }
        // There is no default case, so unmatched actions do nothing.
        switch (action){
            case "start":
                // Besides the settings built from the intent, start also passes the intent itself
                // to the manager.
                handler.onStartCallback(
                        context,
                        intent,
                        provider.provideRepository(),
                        provider.provideScanner(context),
                        provider.provideCacheTask(),
                        provider.provideSettings(context, intent),
                        provider.provideScheduler(context));
                break;
            case "stop":
                handler.onStopCallback(
                        context,
                        provider.provideCacheTask(),
                        provider.provideLocationClient(context),
                        provider.provideRepository(),
                        provider.provideSettings(context, intent),
                        provider.provideScheduler(context)
                );
                break;
            case "scan":
                handler.scanBle(
                        context,
                        provider.provideCacheTask(),
                        provider.provideRepository(),
                        provider.provideScanner(context),
                        provider.provideSettings(context, intent)
                );
                break;
            case "bleScan":
                handler.onScanResult(
                        context,
                        intent,
                        provider.provideCacheTask(),
                        provider.provideRepository(),
                        provider.provideScanner(context),
                        provider.provideSettings(context, intent),
                        provider.provideScheduler(context)
                );
                break;
            case "callback":
                // The callback action needs only the intent, cache task and repository, with no
                // scanner, settings or scheduler.
                handler.dispatchIntent(
                        context, intent, provider.provideCacheTask(), provider.provideRepository()
                );
                break;
            case "location":
                handler.onLocationUpdate(
                        context,
                        intent,
                        provider.provideRepository(),
                        provider.provideCacheTask(),
                        provider.provideLocationClient(context),
                        provider.provideSettings(context, intent),
                        provider.provideScheduler(context)
                );
                break;
        }
    }
}
