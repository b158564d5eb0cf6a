/*
 * Uploads stored track logs and schedules that upload to repeat. sendLogs reads every log row,
 * wraps the rows in the payload from TrackLogPayload, posts it and blocks until a response or two
 * minutes pass, deleting the rows only when a response other than 5xx arrives. Periodic runs use
 * JobScheduler with SendTrackLogJobService from API 26 and the alarm-driven
 * SendTrackLogIntentService below that; scheduleLogSending and cancelLogSending pick their branch
 * by the same SDK check, so both reach the same mechanism.
 */
package com.zalrotix.core.geofencing.tracking.log;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.data.TrackLog;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.net.request.LogUploader;
import com.zalrotix.api.internal.alarm.AlarmScheduler;
import com.zalrotix.api.__.schedule.IntervalPreference;
import com.zalrotix.core.geofencing.tracking.TrackingJobIds;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackLogScheduler {

    private static final int JOB_SCHEDULER_MIN_SDK = 26;

    /**
     * One hour; the job period, and the value passed to IntervalPreference on the alarm path.
     */
    public static final long INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1);

    /**
     * ログ送信JobServiceクラスを取得
     *
     * @return ログ送信JobServiceクラス
     */
    public static Class<?> getJobServiceClass() {

        // JobSchedulerが利用できない場合はnull
        if (Build.VERSION.SDK_INT >= JOB_SCHEDULER_MIN_SDK) {
            return SendTrackLogJobService.class;

        } else {
            // scheduleLogSending only calls this from API 26 on.
            return null;
        }
    }

    /**
     * DBに保存されているログを送信
     */
    public static void sendLogs(final Context context, DbSession session) {

        // One entry records the outcome; each path sets its message, and the entry is logged once,
        // either at the empty-table return or at the end.
        final LogEntry errorLog = new LogEntry();
        errorLog.setLevel(5);
        errorLog.setTitle("\u9023\u7d9a\u6e2c\u4f4d\u30ed\u30b0\u9001\u4fe1");
        errorLog.setTag("send");

        JSONObject payload = TrackLogPayload.buildPayload(context);

        final List<TrackLog> logs =
                session.getLogTable().findAll();
        session.close();

        if (logs.isEmpty()) {
            errorLog.setMessage("logs is empty.");
            EventLogger.log(context, errorLog);
            return;
        }

        JSONArray jsonArray = new JSONArray();
        // Bodies that are not valid JSON objects are left out of the upload but stay in logs, so a
        // non-5xx response deletes them too.
        for (TrackLog log : logs) {
            try {
                jsonArray.put(new JSONObject(log.body));
            } catch (JSONException ignored) {
            }
        }

        try {
            payload.put("logs", jsonArray);
        } catch (JSONException ignored) {
        }

        // Turns the asynchronous upload into a blocking call for the calling worker.
        final CountDownLatch latch = new CountDownLatch(1);

        LogUploader logUploader = new LogUploader(payload);
        logUploader.execute(new ResponseCallback<Integer>() {
            @Override
            public void onResponse(Integer resCode) {

                // Integer division keeps only the status class: 503 gives 5 and keeps the rows for
                // the next run, while 200 or 404 give 2 or 4 and delete every row that was read.
                if (resCode / 100 != 5) {
                    errorLog.setMessage("\u30ed\u30b0\u524a\u9664 resCode : " + resCode);
                    session.getLogTable().delete(logs);
                    session.close();
                } else {
                    errorLog.setMessage("\u30ed\u30b0\u4fdd\u6301 resCode : " + resCode);
                }
                latch.countDown();
            }

            @Override
            public void onError(ApiErrorHolder.ErrorKind errorKind) {
                // An error callback keeps the rows.
                errorLog.setMessage("\u30ed\u30b0\u4fdd\u6301 send error : " + errorKind);
                latch.countDown();
            }
        });

        try {
            // Waits at most two minutes; after a timeout or interrupt the entry is logged with
            // whatever message was set by then, possibly none.
            latch.await(2, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        }

        EventLogger.log(context, errorLog);
    }

    /**
     * ログ送信の定期実行をセット
     * JobSchedulerが利用できる場合はJobSchedulerを利用し
     * 利用できない場合はアラームを利用します
     *
     * @param context アプリケーションコンテキスト
     * @return true : 設定成功, false : 設定失敗
     */
    public static boolean scheduleLogSending(Context context) {

        if (Build.VERSION.SDK_INT >= JOB_SCHEDULER_MIN_SDK) {

            // cancelLogSending uses the same job id.
            int jobId = TrackingJobIds.getLogJobId(context);
            ComponentName component = new ComponentName(context, getJobServiceClass());
            JobInfo.Builder jobBuilder = new JobInfo.Builder(jobId, component);

            jobBuilder.setMinimumLatency(0)
                    .setOverrideDeadline(0)
                    .setPeriodic(INTERVAL_MILLIS)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            JobInfo info = jobBuilder.build();
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // True only when JobScheduler accepted the job.
            return scheduler.schedule(info) == JobScheduler.RESULT_SUCCESS;

        } else {

            long regularInterval = new IntervalPreference(SendTrackLogIntentService.getPrefs(context))
                    .getInterval(INTERVAL_MILLIS);

            Intent intent = SendTrackLogIntentService.createIntent(context);
            // Extras take no part in PendingIntent matching, so an existing one is returned
            // unchanged and this extra only reaches a newly created one.
            intent.putExtra(SendTrackLogIntentService.intervalExtraKey, INTERVAL_MILLIS);
            PendingIntent pendingIntent = SendTrackLogIntentService.createPendingService(context, intent, true);

            AlarmScheduler.create(context, regularInterval).schedule(pendingIntent);
            // The alarm path reports success without checking the scheduler.
            return true;
        }
    }

    /**
     * ログ送信の定期実行をキャンセル
     *
     * @param context アプリケーションコンテキスト
     */
    public static void cancelLogSending(Context context) {

        if (Build.VERSION.SDK_INT >= JOB_SCHEDULER_MIN_SDK) {

            int jobId = TrackingJobIds.getLogJobId(context);
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(jobId);

        } else {

            // Passing false means cancelling never creates a pending intent; with none pending
            // there is nothing to cancel.
            PendingIntent pendingIntent = SendTrackLogIntentService.createPendingService(context, SendTrackLogIntentService.createIntent(context), false);
            if (pendingIntent != null) {
                AlarmScheduler.create(context, 0).cancel(pendingIntent);
                // Cancelling the pending intent itself makes later FLAG_NO_CREATE lookups return
                // null.
                pendingIntent.cancel();
            }
        }
    }
}
