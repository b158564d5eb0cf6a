/*
 * Dispatches Wi-Fi nearby broadcasts by action to one shared WifiNearbyScanner. "start" and "stop"
 * come from WifiNearbyManager, and each call gets a new log entry, status store, receiver event
 * and database helper from the factory, plus the fixed request code. Null intents, intents without
 * an action and unknown actions are ignored.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifinearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * {@link BroadcastReceiver} for Wifi nearby.
 */
public final class WifiPushNearbyHandler_Receiver extends BroadcastReceiver {

    /**
     * These are static, so one scanner and one factory serve every broadcast in the process.
     */
    private static final WifiNearbyScanner controller = new WifiNearbyScanner();
    private static final WifiNearbyFactory factory = new WifiNearbyFactory();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a missing action ends the call before the switch, because switching on
        // a null string would throw.
        String action = intent != null ? intent.getAction() : null;
        if (action == null)
            return;

        switch (action) {
            case "start":
                // Only start and stop receive the intent itself. Every case except callback still
                // gets a receiver event built from the intent.
                controller.startMonitoring(context, intent,
                        factory.getRequestCode(),
                        factory.newLogEvent(),
                        factory.createPushState(context),
                        factory.createReceiverEvent(context, intent),
                        factory.createRepository(context));
                break;
            case "stop":
                controller.stopMonitoring(context, intent,
                        factory.getRequestCode(),
                        factory.newLogEvent(),
                        factory.createPushState(context),
                        factory.createReceiverEvent(context, intent),
                        factory.createRepository(context));
                break;
            case "timeout":
                // Timeout is handled with the same collaborators as a scan, but without the
                // intent.
                controller.handleTimeout(context,
                        factory.getRequestCode(),
                        factory.newLogEvent(),
                        factory.createPushState(context),
                        factory.createReceiverEvent(context, intent),
                        factory.createRepository(context));
                break;
            case "wifiScan":
                controller.handleScanResults(context,
                        factory.getRequestCode(),
                        factory.newLogEvent(),
                        factory.createPushState(context),
                        factory.createReceiverEvent(context, intent),
                        factory.createRepository(context));
                break;
            case "callback":
                // The callback case needs no state store, receiver event or repository.
                controller.handleIntent(context, intent, factory.getRequestCode(), factory.newLogEvent());
                break;
        }
    }
}
