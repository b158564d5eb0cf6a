package com.zalrotix.core.geofencing.wifinearby;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.log.ServiceTrace;
import com.zalrotix.api.internal.service.GeofenceListener;

import java.util.ServiceLoader;

/**
 * JobService form of the Wi-Fi nearby background fetch (WifiFetchJobScheduler's periodic job):
 * every Wi-Fi nearby plug-in fetches the points of the Wi-Fis it has queued, as
 * BackgroundWifiFetchIntentService does.
 */
public class BackgroundWifiFetchJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        ServiceTrace.onStart(this, getClass());
        final LogEntry logEntry = new LogEntry();
        logEntry.setTitle("バックグラウンドフェッチ jobService");
        logEntry.setTag("job");
        logEntry.setLevel(4);
        // The fetch waits for the network, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = BackgroundWifiFetchJobService.this;
                for (GeofenceListener listener : ServiceLoader.load(GeofenceListener.class)) {
                    listener.runBackgroundFetch(context, logEntry);
                }
                EventLogger.log(context, logEntry);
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
