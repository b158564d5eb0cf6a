/*
 * Holds one AlarmManager and one time value fixed at creation. set reads that time as an absolute
 * RTC_WAKEUP wall-clock time, and schedule reads it as a delay added to elapsedRealtime. The
 * caller must pick the method that matches how the time was given.
 */
package com.zalrotix.api.internal.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

/**
 * One alarm at a given time: {@link #set} takes it as wall-clock millis, {@link #schedule} as a
 * delay from now.
 */
public final class AlarmScheduler {

    private final AlarmManager alarmManager;
    private final long time;

    private AlarmScheduler(Context context, long time) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.time = time;
    }

    public static AlarmScheduler create(Context context, long time) {
        return new AlarmScheduler(context, time);
    }

    public void set(PendingIntent pendingIntent) {
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    public void schedule(PendingIntent pendingIntent) {
        // AlarmManager.set is inexact, so delivery may come later than elapsedRealtime plus time.
        // A later call with an equal PendingIntent replaces this alarm.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, pendingIntent);
    }

    public void cancel(PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }
}
