package com.zalrotix.core.geofencing.tracking.log;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zalrotix.api.internal.log.ServiceTrace;
import com.zalrotix.core.geofencing.tracking.TrackingStatusStore;

/**
 * JobService form of {@link SendTrackLogIntentService}: TrackLogScheduler's hourly job uploads the
 * stored track logs while continuous detection runs.
 */
public class SendTrackLogJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        ServiceTrace.onStart(this, getClass());
        if (!new TrackingStatusStore(this).isEnabled()) {
            return false;
        }
        // The upload waits for the server, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TrackLogScheduler.sendLogs(SendTrackLogJobService.this,
                        new TrackLogDatabase().openSession(SendTrackLogJobService.this));
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
