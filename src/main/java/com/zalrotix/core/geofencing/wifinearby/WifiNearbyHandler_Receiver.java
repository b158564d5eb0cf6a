package com.zalrotix.core.geofencing.wifinearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.service.GeofenceListener;
import com.zalrotix.api.monitor.ScanTimeoutAlarms;
import com.zalrotix.api.pushlib.core.geofencing.wifinearby.WifiPushNearbyHandler_Receiver;

import java.util.ServiceLoader;

/**
 * Receives the Wi-Fi nearby client's start and stop (WifiNearbyController). A start keeps the
 * background fetch's job id and the app's PendingIntent; both are handed to every Wi-Fi nearby
 * plug-in (GeofenceListener, found through ServiceLoader), which does the scanning.
 */
public final class WifiNearbyHandler_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // "start", "stop", "jobId" and "callback" must stay equal to WifiNearbyController's constants.
        if ("start".equals(action)) {
            WifiNearbyJobIds.save(context, intent.getIntExtra("jobId", WifiNearbyJobIds.getBackgroundFetchJobId(context)));
            // The app's PendingIntent is kept in the callback broadcast the Wi-Fi nearby monitor
            // sends its results through (WifiNearbyFactory's request code 94).
            AlarmIntentHelper.start(context, new ScanTimeoutAlarms(context, intent, 94, WifiPushNearbyHandler_Receiver.class).getCallbackIntent());
            for (GeofenceListener listener : ServiceLoader.load(GeofenceListener.class)) {
                listener.start(context);
            }
        } else if ("stop".equals(action)) {
            for (GeofenceListener listener : ServiceLoader.load(GeofenceListener.class)) {
                listener.stop(context);
            }
        }
    }
}
