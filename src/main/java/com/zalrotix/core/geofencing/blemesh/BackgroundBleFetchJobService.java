/*
 * JobService variant of the background mesh fetch. It checks fine location permission on the
 * calling thread, then runs BleMeshFetcher on a new thread and logs the outcome. Each
 * BleGeofenceListener found by ServiceLoader then handles the same log entry, and jobFinished is
 * called last. Unlike the IntentService path, it neither reads nor resets the background status.
 */
package com.zalrotix.core.geofencing.blemesh;

import android.Manifest;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.log.ServiceTrace;
import com.zalrotix.api.internal.service.BleGeofenceListener;
import com.zalrotix.api.internal.util.PermissionChecker;

import java.util.ServiceLoader;

public class BackgroundBleFetchJobService extends JobService {

    /**
     * Jobの実行を開始します。
     * バックグランド用の処理を別スレッドで実行し、完了したあとにjobFinishedを呼び出して、trueを返します。
     * パーミッションがなく、すぐに処理を終了するときは、falseを返します。
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        ServiceTrace.onStart(this, getClass());
        // Final because the worker thread fills in and logs this same entry.
        final LogEntry logEntry = new LogEntry();
        logEntry.setTitle("バックグラウンドフェッチ jobService");
        logEntry.setTag("job");
        logEntry.setLevel(8);
        if (!PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)){
            logEntry.setMessage("パーミッションがないため、キャンセルされました");
            EventLogger.log(this, logEntry);
            return false;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = BackgroundBleFetchJobService.this;
                BleMeshFetcher.FetchResult result = BleMeshFetcher.fetch(context, logEntry);
                if (result.error != null) {
                    logEntry.setMessage("BackgroundFetch error:" + result.error);
                } else if (result.exception != null) {
                    logEntry.setMessage("BackgroundFetch exception:" + result.exception);
                } else if (result.data != null) {
                    BleMeshFetcher.handleResult(context, result.data);
                }

                EventLogger.log(context, logEntry);

                // アダプタに対する処理を実行します。
                for (BleGeofenceListener extension : ServiceLoader.load(BleGeofenceListener.class)) {
                    // The entry is logged again after each listener, so one fetch can produce
                    // several log records.
                    extension.handleFetchResult(context, logEntry);
                    EventLogger.log(context, logEntry);
                }

                // 終了通知をします。
                BackgroundBleFetchJobService.this.jobFinished(params, false);
            }
        });
        // The work runs off the main thread, so true keeps the job alive until jobFinished; the
        // false passed there asks for no reschedule.
        thread.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the scheduler not to reschedule a job stopped early; the worker thread is not
        // interrupted here.
        return false;
    }
}
