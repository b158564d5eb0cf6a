/*
 * Starts and stops background Wi-Fi fetching. On API 26 and above it can register a periodic
 * JobScheduler job for BackgroundWifiFetchJobService. startFetchService and stopFetchService flip
 * the shared background status in WifiNearbyStatusStore, which BackgroundWifiFetchIntentService
 * checks before doing any work.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifinearby;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.util.JobSchedulerUtil;
import com.zalrotix.core.geofencing.wifinearby.BackgroundWifiFetchJobService;
import com.zalrotix.core.geofencing.wifinearby.WifiNearbyJobIds;

import java.util.concurrent.TimeUnit;

public class WifiFetchJobScheduler {

    private static final int JOB_MIN_API_LEVEL = 26;

    /**
     * Returns null below API 26. scheduleJob calls this only under the same check, so it never
     * passes null.
     */
    static Class<?> getJobServiceClass() {
        if (Build.VERSION.SDK_INT >= JOB_MIN_API_LEVEL) {
            return BackgroundWifiFetchJobService.class;
        }

        return null;
    }

    /**
     * Returns true below API 26, when the job is already scheduled, or when scheduling succeeds.
     * It returns false only when schedule does not report RESULT_SUCCESS.
     */
    static boolean scheduleJob(Context context) {
        boolean isOk = true;

        if (Build.VERSION.SDK_INT >= JOB_MIN_API_LEVEL) {
            int jobId = WifiNearbyJobIds.getBackgroundFetchJobId(context);
            // Scheduling again under the same id would replace the existing job and restart its
            // period, so an existing job is left alone.
            if (!JobSchedulerUtil.isJobScheduled(context, jobId, getJobServiceClass())) {
                // periodic jobs must not set a minimum latency or an override deadline
                JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, getJobServiceClass()))
                        .setPeriodic(TimeUnit.MINUTES.toMillis(5))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .build();

                // The platform raises periodic intervals below its minimum, so the 5-minute period
                // requested above may run less often.
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (scheduler.schedule(jobInfo) != JobScheduler.RESULT_SUCCESS) {
                    isOk = false;
                }
            }
        }

        return isOk;
    }

    public static void startFetchService(Context context) {
        WifiNearbyStatusStore pushState;
        if (Build.VERSION.SDK_INT >= JOB_MIN_API_LEVEL) {
            pushState = new WifiNearbyStatusStore(context);
            // RUNNING is set before the service starts, so the service does not take its IDLE
            // cancel branch.
            pushState.setBackgroundStatus(MonitorStatus.RUNNING);

            Intent intent = BackgroundWifiFetchIntentService.createIntent(context);
            try {
                // On API 26 and above, startService from the background throws
                // IllegalStateException. The catch logs the failure and puts the status back to
                // IDLE.
                context.startService(intent);
            } catch (IllegalStateException e) {
                LogEntry logEntry = new LogEntry();
                logEntry.setLevel(4);
                logEntry.setTitle("Background fetch start error.");
                logEntry.setMessage("サービスを開始できませんでした。:" + e);
                EventLogger.log(context, logEntry);

                pushState.setBackgroundStatus(MonitorStatus.IDLE);
            }
        } else {
            pushState = new WifiNearbyStatusStore(context);
            pushState.setBackgroundStatus(MonitorStatus.RUNNING);
            // The pre-26 branch does the same thing without catching, because background start
            // limits do not apply there.
            context.startService(BackgroundWifiFetchIntentService.createIntent(context));
        }
    }

    static void stopFetchService(Context context) {
        WifiNearbyStatusStore pushState;
        if (Build.VERSION.SDK_INT >= JOB_MIN_API_LEVEL) {
            pushState = new WifiNearbyStatusStore(context);
        } else {
            pushState = new WifiNearbyStatusStore(context);
        }

        // Both branches end here. A queued service run that has not yet checked the status will
        // then skip its fetch.
        pushState.setBackgroundStatus(MonitorStatus.IDLE);
    }
}
