package com.zalrotix.api.internal.intent;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.alarm.AlarmIntentHelper;

/**
 * The PendingIntents of the scan loop's receiver, one per action and all with one request code.
 * The "running" PendingIntent stays registered while the loop runs, so its presence tells that
 * the loop was started.
 */
public class SensorIntentBase {
    private static final String ACTION_RUNNING = "running";

    private final Context context;
    private final Intent base;
    private final int requestCode;
    private final Class<? extends BroadcastReceiver> receiverClass;

    /**
     * @param base          the broadcast being handled, or null; its "callback_class" extra names
     *                      the caller's receiver
     * @param receiverClass the receiver the PendingIntents address
     */
    protected SensorIntentBase(Context context, Intent base, int requestCode,
                               Class<? extends BroadcastReceiver> receiverClass) {
        this.context = context;
        this.base = base;
        this.requestCode = requestCode;
        this.receiverClass = receiverClass;
    }

    /**
     * With create false only an existing PendingIntent is returned, or null.
     */
    protected PendingIntent getPendingIntent(String action, boolean create) {
        return AlarmIntentHelper.getPendingIntent(context, receiverClass, action, requestCode, create);
    }

    /**
     * @return the caller's receiver class from the handled broadcast, or null
     */
    @SuppressWarnings("unchecked")
    public Class<? extends BroadcastReceiver> getReceiverClass() {
        if (base == null) {
            return null;
        }
        return (Class<? extends BroadcastReceiver>) base.getSerializableExtra("callback_class");
    }

    /**
     * The PendingIntent that is kept registered while the loop runs.
     */
    public PendingIntent getIntent() {
        return getPendingIntent(ACTION_RUNNING, true);
    }

    /**
     * @return the registered running PendingIntent, or null when the loop is not started
     */
    public PendingIntent getRunningIntent() {
        return getPendingIntent(ACTION_RUNNING, false);
    }

    public boolean isStarted() {
        return getRunningIntent() != null;
    }
}
