package com.zalrotix.api.internal.alarm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The PendingIntents of one handler receiver. The receiver's "callback" broadcast carries the
 * app's PendingIntent (the "callback" extra of the start intent); events are sent through it, and
 * while it exists the flow counts as active.
 */
public abstract class AlarmReceiverBase {

    protected final Context context;
    protected final Intent parentIntent;
    protected final int requestCode;
    protected final Class<? extends BroadcastReceiver> broadcastReceiverClass;

    public AlarmReceiverBase(Context context, Intent parentIntent, int requestCode,
                             Class<? extends BroadcastReceiver> broadcastReceiverClass) {
        this.context = context;
        this.parentIntent = parentIntent;
        this.requestCode = requestCode;
        this.broadcastReceiverClass = broadcastReceiverClass;
    }

    /**
     * Creates the callback broadcast from the start intent, or returns null when that intent
     * carries no "callback".
     */
    public PendingIntent receiverIntent() {
        PendingIntent callback = parentIntent != null ? parentIntent.<PendingIntent>getParcelableExtra("callback") : null;
        if (callback == null) {
            return null;
        }
        Intent intent = callbackTarget().putExtra("callback", callback);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * @return the existing callback broadcast, or null
     */
    public PendingIntent cancelReceiverIntent() {
        return PendingIntent.getBroadcast(context, requestCode, callbackTarget(), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    public PendingIntent getCallbackIntent() {
        return receiverIntent();
    }

    public PendingIntent getEventIntent() {
        return cancelReceiverIntent();
    }

    public boolean isActive() {
        return getEventIntent() != null;
    }

    private Intent callbackTarget() {
        return new Intent(context, broadcastReceiverClass).setAction("callback");
    }
}
