package com.zalrotix.core.geofencing.blemesh;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalrotix.api.internal.alarm.AlarmReceiverBase;
import com.zalrotix.api.internal.state.MonitorState;

/**
 * The iBeacon mesh's PendingIntents: the receiver's callback broadcast, made at the start from
 * the app's PendingIntent and kept while monitoring runs, and the BLE scan's result broadcast.
 */
class BleMeshHandler extends AlarmReceiverBase {

    BleMeshHandler(Context context, Intent parentIntent, int requestCode, Class<? extends BroadcastReceiver> receiverClass) {
        super(context, parentIntent, requestCode, receiverClass);
    }

    /**
     * @return the callback broadcast made from the start intent's "callback", or null
     */
    PendingIntent getStartIntent() {
        return receiverIntent();
    }

    /**
     * @return the callback broadcast kept since the start, or null
     */
    @Override
    public PendingIntent getCallbackIntent() {
        return cancelReceiverIntent();
    }

    PendingIntent getStopIntent() {
        return cancelReceiverIntent();
    }

    boolean isStarted() {
        return isActive();
    }

    /**
     * The "bleScan" broadcast a one-off scan reports to; its start time goes to the state.
     */
    PendingIntent createScanIntent(MonitorState state) {
        state.setScanStartTime(SystemClock.elapsedRealtime());
        Intent intent = new Intent(context, broadcastReceiverClass).setAction("bleScan");
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
