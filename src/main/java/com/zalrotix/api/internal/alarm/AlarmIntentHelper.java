package com.zalrotix.api.internal.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Builds the SDK's broadcast PendingIntents and arms or cancels their alarms. With create false
 * the builders only look up an existing PendingIntent and return null when there is none.
 */
public final class AlarmIntentHelper {

    private AlarmIntentHelper() {
    }

    public static PendingIntent getPendingIntent(Context context, Class<? extends BroadcastReceiver> receiverClass,
                                                 String action, int requestCode, boolean create) {
        return pendingIntentFor(context, new Intent(context, receiverClass).setAction(action), requestCode, create);
    }

    public static PendingIntent pendingIntentWithExtras(Context context, Class<? extends BroadcastReceiver> receiverClass,
                                                        String action, int requestCode, Bundle extras, boolean create) {
        Intent intent = new Intent(context, receiverClass).setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return pendingIntentFor(context, intent, requestCode, create);
    }

    /**
     * The new intent carries the extras of the intent that started the flow.
     */
    public static PendingIntent create(Context context, Intent parentIntent, String action,
                                       Class<? extends BroadcastReceiver> receiverClass, boolean create) {
        Bundle extras = parentIntent != null ? parentIntent.getExtras() : null;
        return pendingIntentWithExtras(context, receiverClass, action, 0, extras, create);
    }

    public static PendingIntent pendingIntentFor(Context context, Intent intent, int requestCode, boolean create) {
        return PendingIntent.getBroadcast(context, requestCode, intent,
                (create ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE) | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Keeps the PendingIntent registered with the system (an alarm that never fires), so that a
     * look-up finds it as long as the flow runs, also in a new process.
     */
    public static void start(Context context, PendingIntent pendingIntent) {
        alarmManager(context).set(AlarmManager.RTC, Long.MAX_VALUE, pendingIntent);
    }

    /**
     * Ends {@link #start}: cancels the alarm and the PendingIntent. Null does nothing.
     */
    public static void stop(Context context, PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            alarmManager(context).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Fires the PendingIntent once, delayMillis from now.
     */
    public static void schedule(Context context, long delayMillis, PendingIntent pendingIntent) {
        alarmManager(context).setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
    }

    /**
     * Cancels the PendingIntent's alarm; the PendingIntent itself stays. Null does nothing.
     */
    public static void cancel(Context context, PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            alarmManager(context).cancel(pendingIntent);
        }
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
