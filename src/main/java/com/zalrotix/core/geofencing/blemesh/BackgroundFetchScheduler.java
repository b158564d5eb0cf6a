/*
 * Schedules, starts and cancels the background mesh fetch, with separate paths for Android O and
 * older versions. On O and later, a periodic JobScheduler job runs BackgroundBleFetchJobService;
 * older versions start BackgroundBleFetchIntentService directly. The job id comes from
 * MeshSettingsStore, so scheduling and cancelling address the same job. startFetch marks the
 * background status RUNNING before starting the service, which the service needs to get past its
 * IDLE check.
 */
package com.zalrotix.core.geofencing.blemesh;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanStatusStore;

import java.util.concurrent.TimeUnit;

class BackgroundFetchScheduler {

    private static final int MIN_JOB_API_LEVEL = Build.VERSION_CODES.O;

    /**
     * Returns null below Android O; scheduleJob calls it only on O and above.
     */
    static Class<?> getJobServiceClass(){
        if (Build.VERSION.SDK_INT >= MIN_JOB_API_LEVEL) {
            return BackgroundBleFetchJobService.class;
        }
        else {
            return null;
        }
    }

    static boolean scheduleJob(Context context) {
        // Below Android O nothing is scheduled, and true is reported.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= MIN_JOB_API_LEVEL) {
            int jobId = MeshSettingsStore.getJobId(context);
            JobInfo job = new JobInfo.Builder(jobId, new ComponentName(context, getJobServiceClass()))
                .setMinimumLatency(0)
                .setOverrideDeadline(0)
                // ジョブの間隔を設定します。
                .setPeriodic(TimeUnit.MINUTES.toMillis(5))
                // ネットワークに接続されていることを条件にします。
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
            // Success means the scheduler returned RESULT_SUCCESS. Scheduling again with the same
            // id replaces the earlier job.
            result = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .schedule(job) == JobScheduler.RESULT_SUCCESS;
        }
        return result;
    }

    static void startFetch(Context context) {
        if (Build.VERSION.SDK_INT >= MIN_JOB_API_LEVEL) {
            BleScanStatusStore statusStore = new BleScanStatusStore(context);
            statusStore.setBackgroundStatus(MonitorStatus.RUNNING);
            Intent intent = BackgroundBleFetchIntentService.createIntent(context);
            try {
                context.startService(intent);
            }
            catch (IllegalStateException e) {
                LogEntry logEntry = new LogEntry();
                logEntry.setLevel(8);
                logEntry.setTitle("Background fetch start error.");
                logEntry.setMessage("サービスを開始できませんでした。:" + e);
                EventLogger.log(context, logEntry);
                statusStore.setBackgroundStatus(MonitorStatus.IDLE);
            }
        }
        else {
            BleScanStatusStore statusStore = new BleScanStatusStore(context);
            statusStore.setBackgroundStatus(MonitorStatus.RUNNING);
            context.startService(BackgroundBleFetchIntentService.createIntent(context));
        }
    }

    static void cancelFetch(Context context) {
        if (Build.VERSION.SDK_INT >= MIN_JOB_API_LEVEL) {
            int jobId = MeshSettingsStore.getJobId(context);
            JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(jobId);
        }
        else {
            // Below O there is no job to cancel. Setting IDLE makes the next started IntentService
            // cancel itself at its status check.
            BleScanStatusStore statusStore = new BleScanStatusStore(context);
            statusStore.setBackgroundStatus(MonitorStatus.IDLE);
        }
    }
}
