/*
 * Schedules, starts and cancels the periodic background fetch. On Android O and above, the fetch
 * is a JobScheduler job keyed by GpsMeshIntervalPolicy.getJobId and run by
 * BackgroundFetchJobService. Below O, no job exists: scheduling reports success without doing
 * anything, and the fetch is started directly as a service. Scheduling and cancelling must use the
 * same job id for cancel to find the job.
 */
package com.zalrotix.api.pushlib.core.geofencing.gpsmesh;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.util.JobSchedulerUtil;
import com.zalrotix.core.geofencing.gpsmesh.BackgroundFetchJobService;
import com.zalrotix.core.geofencing.gpsmesh.GpsMeshIntervalPolicy;

import java.util.concurrent.TimeUnit;

class BackgroundFetchScheduler {
    private static final int MIN_JOB_SDK_VERSION = Build.VERSION_CODES.O;

    static Class<?> getJobServiceClass() {
        // Returns null below O, so callers reach it only behind the same SDK check.
        return Build.VERSION.SDK_INT >= MIN_JOB_SDK_VERSION ? BackgroundFetchJobService.class : null;
    }

    static boolean scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= MIN_JOB_SDK_VERSION) {
            int jobId = GpsMeshIntervalPolicy.getJobId(context);
            // An existing job with this id is left untouched and counts as success, so repeated
            // calls do not reset its period.
            if (JobSchedulerUtil.isJobScheduled(context, jobId, getJobServiceClass())) {
                return true;
            }
            JobInfo jobInfo = new JobInfo.Builder(
                    jobId,
                    new ComponentName(context, getJobServiceClass())
            )
                    .setMinimumLatency(0L)
                    .setOverrideDeadline(0L)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(5L))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // True only when the system accepts the job; a rejected schedule returns false.
            return scheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS;
        }
        return true;
    }

    static void startBackgroundFetch(Context context) {
        if (Build.VERSION.SDK_INT >= MIN_JOB_SDK_VERSION) {
            Intent intent = BackgroundFetchIntentService.createIntent(context);
            try {
                // From O on, starting a service while the app is in the background can throw
                // IllegalStateException. The failure is caught and written to the event log rather
                // than propagated.
                context.startService(intent);
            } catch (IllegalStateException e) {
                LogEntry log = new LogEntry();
                log.setLevel(3);
                log.setTitle("Background fetch start error.");
                log.setMessage("サービスを開始できませんでした。:" + e);
                EventLogger.log(context, log);
            }
        } else {
            context.startService(BackgroundFetchIntentService.createIntent(context));
        }
    }

    /** Called when monitoring stops: the periodic fetch job goes with it. */
    static void checkSdkVersion(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Cancels by the same id scheduleJob used; below O no job was ever scheduled, so nothing
        // is cancelled.
        if (sdkVersion >= MIN_JOB_SDK_VERSION) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(GpsMeshIntervalPolicy.getJobId(context));
        }
    }
}
