/*
 * Starts and stops a recurring log upload. start rejects a second start, a job id already in use
 * and a non-positive interval. It then creates a marker PendingIntent for PlaceholderService,
 * hands it to AlarmIntentHelper, and stores status RUNNING, interval and job id in
 * SendLogPreferences. On API 26 and above the upload is a periodic JobScheduler job on
 * SendLogJobService; below that a single alarm fires SendLogIntentService, which re-arms itself
 * after each run. cancel stores IDLE first, removes the job by its stored id or the alarm by its
 * matching PendingIntent, and stops the marker if it still exists.
 */
package com.zalrotix.core.geofencing.log;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotix.api.internal.alarm.AlarmScheduler;
import com.zalrotix.api.__.alarm.TriggerTimeCalculator;
import com.zalrotix.api.internal.util.JobSchedulerUtil;
import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.util.ScheduledLogSenderSettings;

public class LogSenderScheduler {

    /**
     * Request code of the marker PendingIntent; together with the PlaceholderService component and
     * the "started" action it decides which existing PendingIntent a lookup matches.
     */
    private static final int REQUEST_CODE = 998;
    private static final int MIN_JOB_API_LEVEL = 26;

    /**
     * FLAG_NO_CREATE returns an existing matching PendingIntent or null and never creates one.
     * With shouldCreate false the result serves as the "already started" test; with true an
     * existing one is reused and only a missing one is created with FLAG_UPDATE_CURRENT.
     */
    private static PendingIntent createStartPendingIntent(Context context, boolean shouldCreate) {
        Intent intent = new Intent(context, PlaceholderService.class);
        intent.setAction("started");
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

    /**
     * Gives the job service component only where JobScheduler is used; below API 26 it returns
     * null.
     */
    private static Class<?> getJobServiceClass(){
        if (Build.VERSION.SDK_INT >= MIN_JOB_API_LEVEL) {
            return SendLogJobService.class;
        }
        return null;
    }

    public static void start(Context context, ScheduledLogSenderSettings settings) {

        // An existing marker counts as already started, and this check comes before any state is
        // written, so a rejected second start changes nothing.
        if (createStartPendingIntent(context, false) != null) {
            throw new IllegalStateException("ScheduledLogSender already started.");
        }

        int startIdForJobService = settings.getJobId();

        if (JobSchedulerUtil.isJobIdInUse(context, startIdForJobService, getJobServiceClass())) {
            throw new IllegalArgumentException("このJobIdは使用中です:" + startIdForJobService);
        }

        long interval = settings.getSendInterval();
        if (interval <= 0) {
            throw new IllegalArgumentException("sendInterval must be greater than 0.");
        }

        // Dummy service
        PendingIntent startPendingIntent = createStartPendingIntent(context, true);
        AlarmIntentHelper.start(context, startPendingIntent);

        // Stored before scheduling, so a run fired by the alarm already reads RUNNING in
        // SendLogIntentService; cancel reads the job id back from here.
        SendLogPreferences.setStatus(context, MonitorStatus.RUNNING);
        SendLogPreferences.setInterval(context, interval);
        SendLogPreferences.setJobId(context, startIdForJobService);

        if (Build.VERSION.SDK_INT >= MIN_JOB_API_LEVEL) {

            JobInfo info = new JobInfo.Builder(startIdForJobService,
                    new ComponentName(context, getJobServiceClass()))
                    .setMinimumLatency(0)
                    .setOverrideDeadline(0)
                    .setPeriodic(interval)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();

            JobScheduler jobScheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int result = jobScheduler.schedule(info);

            // 登録が完了しなかった場合、ダミーサービスを停止
            if (result == JobScheduler.RESULT_FAILURE) {

                AlarmIntentHelper.stop(context, startPendingIntent);
                throw new IllegalStateException("JobSchedulerが登録できませんでした。");
            }
        } else {
            // 26より前はAlarmを使う

            long sendInterval = settings.getSendInterval();

            // Only the first trigger time is set here; each later one is computed by
            // SendLogIntentService after its upload, from the interval carried in the intent
            // extra.
            long triggerTimeMillis =
                    new TriggerTimeCalculator(SendLogIntentService.getPreferences(context)).calculate(sendInterval);

            Intent newIntent = SendLogIntentService.newIntent(context);
            // The interval travels in the extra so the service can re-arm with the same value; an
            // intent without it makes the service fall back to 24 hours.
            newIntent.putExtra(SendLogIntentService.INTERVAL_EXTRA, sendInterval);
            PendingIntent pendingIntent =
                    SendLogIntentService.createPendingIntent(context, newIntent, true);
            AlarmScheduler.create(context, triggerTimeMillis).set(pendingIntent);
        }
    }

    public static void cancel(Context context) {

        // IDLE is written first because SendLogIntentService checks the status before and after
        // each upload, so a run already in progress stops re-arming the alarm.
        SendLogPreferences.setStatus(context, MonitorStatus.IDLE);

        if (Build.VERSION.SDK_INT >= MIN_JOB_API_LEVEL) {

            int jobId = SendLogPreferences.getJobId(context);
            JobScheduler jobScheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(jobId);
        } else{
            // 26より前はAlarmを使う
            PendingIntent pendingIntent = SendLogIntentService
                    .createPendingIntent(context, SendLogIntentService.newIntent(context), false);
            // The lookup intent has no interval extra, yet it still matches the armed one because
            // PendingIntent matching ignores extras; null means no alarm is pending.
            if (pendingIntent != null) {
                AlarmScheduler.create(context, 0).cancel(pendingIntent);
                // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups return
                // null.
                pendingIntent.cancel();
            }
        }

        // ダミーサービスの停止
        PendingIntent startPendingIntent = createStartPendingIntent(context, false);
        if (startPendingIntent != null) {
            AlarmIntentHelper.stop(context, startPendingIntent);
        }
    }
}
