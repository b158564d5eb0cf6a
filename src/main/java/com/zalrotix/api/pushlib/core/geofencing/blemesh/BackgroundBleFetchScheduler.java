/*
 * Starts background BLE fetching in two ways: it schedules a periodic job for
 * BackgroundBleFetchJobService, or it starts BackgroundBleFetchIntentService directly. Job
 * scheduling only happens on API 26 (O) and above. The job id comes from MeshSettingsStore, and
 * the job is not scheduled again if JobSchedulerUtil reports it is already present. Direct service
 * starts use a catch on O and above, because startService can be refused there.
 */
package com.zalrotix.api.pushlib.core.geofencing.blemesh;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotix.api.internal.util.JobSchedulerUtil;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.core.geofencing.blemesh.BackgroundBleFetchJobService;
import com.zalrotix.core.geofencing.blemesh.MeshSettingsStore;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanStatusStore;

import java.util.concurrent.TimeUnit;

class BackgroundBleFetchScheduler {
    private static final int MIN_SDK_VERSION = Build.VERSION_CODES.O;

    /**
     * Returns null below O. scheduleJob uses the class only under the same version check.
     */
    static Class<?> getJobServiceClass() {
        Class<?> clazz = null;
        if (Build.VERSION.SDK_INT >= MIN_SDK_VERSION) {
            clazz = BackgroundBleFetchJobService.class;
        }
        return clazz;
    }

    /**
     * Returns true when nothing needs doing (SDK below O, or the job already scheduled) and when
     * scheduling succeeds. Returns false only when JobScheduler rejects the job.
     */
    static boolean scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= MIN_SDK_VERSION) {
            int requestCode = MeshSettingsStore.getJobId(context);

            if(!JobSchedulerUtil.isJobScheduled(context, requestCode, getJobServiceClass())) {

                ComponentName component = new ComponentName(context, getJobServiceClass());
                // The period is 5 minutes, which is 300000 ms, and any network type satisfies the
                // job.
                final JobInfo.Builder builder = new JobInfo.Builder(requestCode, component)
                        .setMinimumLatency(0)
                        .setOverrideDeadline(0)
                        .setPeriodic(TimeUnit.MINUTES.toMillis(5))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                final JobInfo info = builder.build();

                final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (scheduler.schedule(info) != JobScheduler.RESULT_SUCCESS) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * On O and above, startService can throw IllegalStateException when the app may not start
     * services. That exception is caught and logged at level 8. Below O, the call is made without
     * a catch.
     */
    static void startFetchService(Context context) {
        if (Build.VERSION.SDK_INT >= MIN_SDK_VERSION) {
            new BleScanStatusStore(context);
            Intent intent = BackgroundBleFetchIntentService.createIntent(context);
            try {
                context.startService(intent);
            } catch (IllegalStateException e) {
                LogEntry log = new LogEntry();
                log.setLevel(8);
                log.setTitle("Background fetch start error.");
                log.setMessage("サービスを開始できませんでした。:" + e);
                EventLogger.log(context, log);
            }
        } else {
            Intent intent = BackgroundBleFetchIntentService.createIntent(context);
            context.startService(intent);
        }

    }

    static void checkSdkVersion(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
    }
}
