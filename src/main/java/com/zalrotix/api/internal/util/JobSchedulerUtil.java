package com.zalrotix.api.internal.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

/**
 * Checks of the jobs pending in JobScheduler.
 */
public final class JobSchedulerUtil {

    private JobSchedulerUtil() {
    }

    /**
     * @return true when a job with this id is pending for this service
     */
    public static boolean isJobScheduled(Context context, int jobId, Class<?> serviceClass) {
        JobInfo job = findJob(context, jobId);
        return job != null && job.getService().getClassName().equals(serviceClass.getName());
    }

    /**
     * @return true when a job with this id is pending for another service
     */
    public static boolean isJobIdInUse(Context context, int jobId, Class<?> serviceClass) {
        JobInfo job = findJob(context, jobId);
        return job != null && !job.getService().getClassName().equals(serviceClass.getName());
    }

    private static JobInfo findJob(Context context, int jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == jobId) {
                return job;
            }
        }
        return null;
    }
}
