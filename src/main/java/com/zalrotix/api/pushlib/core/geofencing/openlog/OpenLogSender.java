/*
 * Records that a push notification was opened and reports all pending open logs to the server.
 * recordOpen starts a background thread that, under a class-wide lock, opens the open-log database
 * and stores the new entry. It then calls sendLogs, which sends each stored entry as an
 * OpenMessageRequest, waits for the callbacks and deletes the entries that need no retry. Entries
 * that fail with a retriable error stay in the table and are sent again on the next recordOpen.
 */
package com.zalrotix.api.pushlib.core.geofencing.openlog;

import android.content.Context;

import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.pushlib.PushNotification;
import com.zalrotix.api.pushlib.core.geofencing.openlog.db.OpenLogDao;
import com.zalrotix.api.pushlib.core.geofencing.openlog.db.OpenLogDatabase;
import com.zalrotix.api.pushlib.core.geofencing.openlog.db.OpenLogEntry;
import com.zalrotix.api.pushlib.core.request.OpenMessageRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OpenLogSender {

    private static final long RETENTION_PERIOD = TimeUnit.DAYS.toMillis(30);
    /**
     * Static, so sends from all instances and threads run one at a time and never read and send
     * the same pending rows concurrently.
     */
    private static final Object LOCK = new Object();

    private void sendLogs(final Context context, OpenLogDao dao) {
        List<OpenLogEntry> entries = dao.getAll();
        final List<OpenLogEntry> finishes = new ArrayList<>();

        // Each onSuccess or onError call counts down once. With no entries the count starts at
        // zero, so the await below returns at once and an empty list is deleted.
        final CountDownLatch latch = new CountDownLatch(entries.size());

        for (final OpenLogEntry entry : entries) {
            new OpenMessageRequest.Builder()
                    .setMessageId(entry.messageId)
                    .setType(entry.type)
                    .setTimestamp(entry.timestamp)
                    .build()
                    .execute(new Callback<Void>() {
                        public void onSuccess(Void result) {
                            LogEntry logEntry = new LogEntry();
                            logEntry.setTitle("開封ログ送信成功");
                            logEntry.setLevel(15);
                            logEntry.setId(entry.messageId + "");
                            logEntry.setValue((long) entry.type);
                            logEntry.setDetail("メッセージID:" + entry.messageId + " のログ送信");
                            EventLogger.log(context, logEntry);

                            // Sent entries are queued for deletion.
                            finishes.add(entry);
                            latch.countDown();
                        }

                        @Override
                        public void onError(RequestError requestError) {
                            LogEntry logEntry = new LogEntry();
                            logEntry.setTitle("開封ログ送信失敗");
                            logEntry.setLevel(15);
                            logEntry.setId(entry.messageId + "");
                            logEntry.setValue((long) entry.type);

                            // These three errors are treated as temporary: the entry is left out
                            // of finishes and stays stored. For example, with three entries that
                            // succeed, time out and fail with some other error, two are deleted
                            // and the timed-out one is kept.
                            if (requestError == RequestError.SERVICE_UNAVAILABLE
                                    || requestError == RequestError.TIMED_OUT
                                    || requestError == RequestError.NETWORK_ERROR) {
                                logEntry.setDetail("メッセージID:" + entry.messageId + " のログ送信に失敗(次回再送) " + requestError);
                            } else {
                                logEntry.setDetail("メッセージID:" + entry.messageId + " のログ送信に失敗 " + requestError);
                                finishes.add(entry);
                            }

                            EventLogger.log(context, logEntry);
                            latch.countDown();
                        }

                        @Override
                        public void onComplete(Void result) {
                            // Completion is handled exactly as success, so the entry is logged and
                            // queued for deletion.
                            onSuccess(result);
                        }
                    });
        }

        try {
            // Waits at most 60 seconds. Entries whose callback has not arrived by then are not in
            // finishes and remain stored for a later send.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // 中断されてもそのまま処理を継続
        }

        // Only entries collected in finishes are removed, matched by the uniqId read in getAll.
        dao.delete(finishes);
    }

    public void recordOpen(final Context context, final PushNotification notification, final int type) {
        // A message id of 0 is neither recorded nor sent; the method returns without starting a
        // thread.
        if (notification.getMessageId() == 0)
            return;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    // A fresh database instance is opened on every call and closed below.
                    OpenLogDatabase database = OpenLogDatabase.create(context);
                    long timestamp = System.currentTimeMillis();
                    OpenLogEntry entry = new OpenLogEntry();
                    entry.messageId = notification.getMessageId();
                    entry.type = type;
                    entry.timestamp = timestamp;
                    // The new entry is stored before sending, so it survives a failed or timed-out
                    // send.
                    database.openLogDao().insert(entry);
                    // Sends every pending row, including earlier ones kept after a temporary
                    // error.
                    sendLogs(context, database.openLogDao());
                    try {
                        database.close();
                    } catch(Exception e) {
                        // ignore
                    }
                }
            }
        });
        thread.start();
    }
}
