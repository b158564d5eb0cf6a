/*
 * Performs one log upload for each received intent and, unless the stored status is IDLE,
 * schedules the next run with an alarm. Each run asks GeofencingSdk to send logs and blocks the
 * IntentService worker thread for up to two minutes waiting for the completion callback. It then
 * checks the status again and arms a PendingIntent for itself at the time TriggerTimeCalculator
 * derives from the interval.
 */
package com.zalrotix.core.geofencing.log;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.SendLogCallback;
import com.zalrotix.api.internal.alarm.AlarmScheduler;
import com.zalrotix.api.__.alarm.TriggerTimeCalculator;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SendLogIntentService extends IntentService {

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, well inside int range, so the int product does not
     * overflow before it is widened to long.
     */
    static final long DEFAULT_INTERVAL = 1000 * 60 * 60 * 24; // 24 hours.

    private static final int REQUEST_CODE = 999;
    private static final String PREFS_NAME = SendLogIntentService.class.getName() + "_pref";

    static final String INTERVAL_EXTRA = "settings_interval";

    public SendLogIntentService() {
        super("SendLogIntentService");
    }

    static Intent newIntent(Context context){
        return new Intent(context, SendLogIntentService.class);
    }

    /**
     * Same lookup rule as the marker in LogSenderScheduler: with shouldCreate true an existing
     * PendingIntent is returned unchanged, so its extras are not replaced by those of the new
     * intent.
     */
    public static PendingIntent createPendingIntent(Context context, Intent intent, boolean shouldCreate) {
        PendingIntent pendingIntent = PendingIntent
                .getService(context, REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (!shouldCreate) {
            return pendingIntent;
        }
        if (pendingIntent != null) {
            return pendingIntent;
        }
        return PendingIntent
                .getService(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static SharedPreferences getPreferences(Context context){
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        switch(SendLogPreferences.getStatus(this)){
            case IDLE:
                return;
        }

        CountDownLatch countDownLatch = new CountDownLatch(1);
        GeofencingSdk.getInstance().sendLog(new SendLogCallback() {
            @Override
            public void onComplete(boolean remainingEventExists) {
                countDownLatch.countDown();
            }
        });
        try {
            // Returns after two minutes even without onComplete; a timeout or an interrupt still
            // leads to re-arming, so one slow upload does not end the chain.
            countDownLatch.await(2, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // do nothing.
        }

        // A cancel that stored IDLE while the upload was running ends the chain here as well.
        switch(SendLogPreferences.getStatus(this)){
            case IDLE:
                return;
        }

        // The extra was set by LogSenderScheduler or by the previous run; an intent without it
        // uses 24 hours.
        long interval = intent.getLongExtra(INTERVAL_EXTRA, DEFAULT_INTERVAL);
        long triggerTimeMillis = new TriggerTimeCalculator(getPreferences(this)).calculate(interval);

        Intent newIntent = newIntent(this);
        newIntent.putExtra(INTERVAL_EXTRA, interval);
        PendingIntent pendingIntent = createPendingIntent(this, newIntent, true);
        AlarmScheduler.create(this, triggerTimeMillis).set(pendingIntent);
    }
}
