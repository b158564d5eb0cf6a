package com.zalrotix.core.geofencing.log;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.SendLogCallback;
import com.zalrotix.api.internal.log.ServiceTrace;
import com.zalrotix.api.internal.state.MonitorStatus;

/**
 * JobService form of {@link SendLogIntentService}: the periodic job LogSenderScheduler schedules
 * from API 26 on. Each run sends the event log once; the job's period does the rescheduling.
 */
public class SendLogJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        ServiceTrace.onStart(this, getClass());
        // As in the intent service, a cancelled sender (IDLE) sends nothing.
        if (SendLogPreferences.getStatus(this) == MonitorStatus.IDLE) {
            return false;
        }
        GeofencingSdk.getInstance().sendLog(new SendLogCallback() {
            @Override
            public void onComplete(boolean remainingEventExists) {
                jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The next period runs the job again.
        return false;
    }
}
