package com.zalrotix.core.geofencing.tracking;

import android.content.Context;

/**
 * The JobScheduler ids of continuous detection.
 */
public final class TrackingJobIds {

    private TrackingJobIds() {
    }

    /**
     * @return the id of the track log upload job, as the last start stored it
     */
    public static int getLogJobId(Context context) {
        return JobIdStore.getPreferences(context).getInt(JobIdStore.KEY_JOB_ID, JobIdStore.DEFAULT_JOB_ID);
    }
}
