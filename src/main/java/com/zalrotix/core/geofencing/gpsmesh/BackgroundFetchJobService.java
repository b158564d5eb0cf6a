/*
 * Runs the GPS mesh background fetch as a JobScheduler job. onStartJob starts a worker thread and
 * returns true so the job stays open. The thread calls each GpsGeofenceListener found by
 * ServiceLoader in turn, each with a fresh log entry that is logged after its fetch, and then
 * finishes the job.
 */
package com.zalrotix.core.geofencing.gpsmesh;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.log.ServiceTrace;
import com.zalrotix.api.internal.service.GpsGeofenceListener;

import java.util.ServiceLoader;

/**
 * JobService form of the GPS mesh background fetch: each GPS mesh plug-in fetches the mesh around
 * the last location on a worker thread.
 */
public class BackgroundFetchJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        ServiceTrace.onStart(this, getClass());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (GpsGeofenceListener listener : ServiceLoader.load(GpsGeofenceListener.class)) {
                    LogEntry log = new LogEntry();
                    log.setTitle("バックグラウンドフェッチ jobService");
                    log.setTag("job");
                    log.setLevel(3);
                    listener.backgroundFetch(BackgroundFetchJobService.this, log);
                    // Logged after the fetch, so the entry holds whatever the fetch added to it.
                    EventLogger.log(BackgroundFetchJobService.this, log);
                }
                // Reached only after every listener has run; false asks for no reschedule.
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A job stopped early is not rescheduled.
        return false;
    }
}
