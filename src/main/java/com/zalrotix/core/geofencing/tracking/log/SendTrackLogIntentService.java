/*
 * Runs one alarm-driven log upload and re-arms the alarm for the next, used by TrackLogScheduler
 * below API 26. Each run does nothing unless tracking is enabled, sends the stored logs, checks
 * the enabled state again and only then schedules the next alarm, so the chain stops once tracking
 * is disabled. The next interval comes from IntervalPreference over this service's private
 * preferences with TrackLogScheduler.INTERVAL_MILLIS passed in.
 */
package com.zalrotix.core.geofencing.tracking.log;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.alarm.AlarmScheduler;
import com.zalrotix.api.__.schedule.IntervalPreference;
import com.zalrotix.core.geofencing.tracking.TrackingStatusStore;

public class SendTrackLogIntentService extends IntentService {

    static final String intervalExtraKey = "settings_interval";
    final static long dayMillis = 1000 * 60 * 60 * 24;

    /**
     * Shared by every lookup and creation here, so scheduling and cancelling in TrackLogScheduler
     * address the same pending intent.
     */
    private static final int requestCode = 999;
    private static final String prefsName = "com.zalrotix.core.geofencing.track.SendLogIntentService_pref";

    public SendTrackLogIntentService() {
        super("SendLogIntentService");
    }

    public static PendingIntent createPendingService(Context context, Intent intent, boolean forceCreate) {
        // Returns the existing pending intent or null; only forceCreate makes a new one, and an
        // existing one keeps its original extras.
        PendingIntent pi = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (forceCreate && pi == null) {
            pi = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pi;
    }

    static Intent createIntent(Context context) {
        return new Intent(context, SendTrackLogIntentService.class);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        TrackingStatusStore trackingStatusStore = new TrackingStatusStore(this);
        // While tracking is disabled nothing is sent and no next alarm is set.
        if (!trackingStatusStore.isEnabled()) {
            return;
        }

        /**
         * DBからログを集めてペイロードを作成
         */
        DbSession session = new TrackLogDatabase().openSession(this);
        // Blocks for up to two minutes waiting for the upload result.
        TrackLogScheduler.sendLogs(this , session);

        // A stop while the logs were being sent ends the chain here as well.
        if (!trackingStatusStore.isEnabled()) {
            return;
        }

        // 次の起動
        long regularInterval = new IntervalPreference(getPrefs(this))
                .getInterval(TrackLogScheduler.INTERVAL_MILLIS);

        PendingIntent pendingIntent = createPendingService(this, createIntent(this), true);
        AlarmScheduler.create(this, regularInterval).schedule(pendingIntent);
    }
}
