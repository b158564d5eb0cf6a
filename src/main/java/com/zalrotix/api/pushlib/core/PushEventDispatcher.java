/*
 * Sends check-in or check-out push events for a list of points, throttled per point and event
 * type. Each call runs a database transaction that first purges throttle entries older than ten
 * minutes, then logs every target and, unless forced, either logs a skip when a recent entry
 * exists or records a new entry and starts a RetryPushEventTask on its own daemon timer. Each task
 * issues a PushEventRequest and, on transient errors, schedules a successor ten seconds later
 * until its retry count or a thirty-second window from the original call runs out.
 */
package com.zalrotix.api.pushlib.core;

import android.content.Context;
import android.os.SystemClock;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.pushlib.core.geofencing.storage.PushEventLoadTask;
import com.zalrotix.api.pushlib.core.geofencing.storage.blacklist.BlackListDao;
import com.zalrotix.api.pushlib.core.geofencing.storage.blacklist.BlackListEntry;
import com.zalrotix.api.pushlib.core.geofencing.storage.blacklist.PushEventDatabase;
import com.zalrotix.api.pushlib.core.request.PushEventRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PushEventDispatcher {

    /**
     * Throttle window of 600000 ms (ten minutes): a point and event type sent within it is skipped
     * instead of sent again.
     */
    private static final long SKIP_INTERVAL_MS = 10 * 60 * 1000L;

    /**
     * Point to notify; only pointId takes part in equality and hashing, so two targets with the
     * same id and different names are equal.
     */
    public static class PushTarget {

        private long pointId;
        private String name;

        public PushTarget(long pointId, String name) {
            this.pointId = pointId;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            PushTarget that = (PushTarget) o;

            return pointId == that.pointId;
        }

        @Override
        public int hashCode() {
            // Folds the long into an int the same way Long.hashCode does, so equal pointIds give
            // equal hashes.
            return (int) (pointId ^ (pointId >>> 32));
        }
    }

    /**
     * Shared by every overload, so concurrent callers build their log entry and submit their
     * transaction one at a time.
     */
    private static final Object LOCK = new Object();

    /**
     * Unforced event that is not marked as coming from the own app; see the five-argument
     * overload.
     */
    public static void sendPushEvents(Context context, int eventType, List<PushTarget> targets) {
        sendPushEvents(context, eventType, targets, false);
    }

    public static void sendPushEvents(Context context, int eventType, List<PushTarget> targets, boolean forced) {
        sendPushEvents(context, eventType, targets, forced, false);
    }

    /**
     * eventType 1 is logged as a check-in and any other value as a check-out; ownApp only changes
     * the log title.
     */
    public static void sendPushEvents(final Context context, final int eventType, final List<PushTarget> targets, final boolean forced, final boolean ownApp) {
        // An empty list returns before any logging or database work.
        if (targets.isEmpty()) {
            return;
        }
        synchronized (LOCK) {
            // One LogEntry is reused for all targets; only its detail changes per target before
            // each log call.
            final LogEntry log = new LogEntry();
            log.setTag("sendPushEvent" + (eventType == 1 ? "In" : "Out"));
            log.setLevel(14);
            log.setTitle("[Push] " + (eventType == 1 ? "チェックイン" : "チェックアウト") + (forced ? " (強制)" : "") + (ownApp ? " (自アプリ)" : ""));

            // Monotonic start time shared by every retry task spawned from this call, so the
            // thirty-second limit counts from here and not from each retry.
            final long startedAt = SystemClock.elapsedRealtime();

            new PushEventLoadTask(context).withDatabase(new TaskRunner.DbTransaction<Void, PushEventDatabase>() {

                @Override
                public Void execute(PushEventDatabase database) {
                    BlackListDao blackListDao = database.blackListDao();
                    long time = System.currentTimeMillis();
                    // Purging first means any entry still found below is younger than
                    // SKIP_INTERVAL_MS, so the lookup needs no age check of its own.
                    blackListDao.deleteOlderThan(time - SKIP_INTERVAL_MS);

                    for (PushTarget pushTarget : targets) {
                        log.setDetail(pushTarget.pointId + ":" + pushTarget.name);
                        EventLogger.log(context, log);

                        // A forced call stops here for each target: it is logged, but no blacklist
                        // lookup, new entry or request follows.
                        if (forced) {
                            continue;
                        }

                        BlackListEntry blackListEntry = blackListDao.findByIdAndType(pushTarget.pointId, eventType);

                        if (blackListEntry != null) {
                            LogEntry skipLog = new LogEntry();
                            skipLog.setTag("requestPushEventSkip");
                            skipLog.setLevel(14);
                            skipLog.setTitle("Push要求 Skip");
                            // Remaining throttle time in whole seconds: for an entry written
                            // 120000 ms ago, (600000 - 120000) / 1000 gives 480.
                            skipLog.setDetail(pushTarget.pointId + ":" + pushTarget.name + " あと" + (SKIP_INTERVAL_MS - (time - blackListEntry.timestamp)) / 1000 + "秒");
                            EventLogger.log(context, skipLog);
                        } else {

                            // The entry is stored before the request is sent, so the point stays
                            // throttled for ten minutes even if every attempt fails.
                            BlackListEntry entry = new BlackListEntry();
                            entry.targetId = pushTarget.pointId;
                            entry.type = eventType;
                            entry.timestamp = System.currentTimeMillis();

                            blackListDao.insert(entry);

                            // Starts the first attempt after 1 ms on a new timer thread with three
                            // retries left; the daemon flag keeps that thread from holding the
                            // process alive.
                            new Timer(true).schedule(new RetryPushEventTask(context, startedAt, 3, pushTarget.pointId, pushTarget.name, eventType), 1L);
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Fixed gap of ten seconds between a failed attempt and its retry.
     */
    private static long getRetryDelayMillis() {
        return 10000L;
    }

    /**
     * One send attempt for a single point; retries are new instances with retriesLeft lowered by
     * one, all sharing the original startedAt.
     */
    static class RetryPushEventTask extends TimerTask {

        private final Context context;
        private final long startedAt;
        private final int retriesLeft;
        private final long pointId;
        private final String eventName;
        private final int eventType;

        RetryPushEventTask(Context context, long startedAt, int retriesLeft, long pointId, String eventName, int eventType) {
            this.context = context;
            this.startedAt = startedAt;
            this.retriesLeft = retriesLeft;
            this.pointId = pointId;
            this.eventName = eventName;
            this.eventType = eventType;
        }

        @Override
        public void run() {
            // Drops the attempt once thirty seconds have passed since the original call, even with
            // retries left. Example: tries at about 0 s with 3 left, 10 s with 2, 20 s with 1 and
            // 30 s with 0; the last runs only if the earlier requests returned quickly enough to
            // stay within 30000 ms.
            if (SystemClock.elapsedRealtime() - startedAt > 30000L || retriesLeft < 0) {
                return;
            }

            new PushEventRequest.Builder().setEventType(eventType).setPointId(pointId).build().execute(new Callback() {

                @Override
                public void onComplete(Object value) {
                    // The result is cast to JSONObject, matching the body that PushEventRequest
                    // hands back.
                    handleSuccess((JSONObject) value);
                }

                public void handleSuccess(final JSONObject pushTargets) {
                    LogEntry entry = new LogEntry();
                    entry.setTag("requestPushEventSuccess");
                    entry.setLevel(14);
                    entry.setTitle("Push要求 送信成功");
                    entry.setDetail("id:" + pointId + ":" + eventName + " " + pushTargets);
                    EventLogger.log(context, entry);
                }

                @Override
                public void onError(RequestError error) {
                    LogEntry entry = new LogEntry();
                    entry.setTag("requestPushEventError");
                    entry.setLevel(14);
                    entry.setTitle("Push要求 送信失敗");
                    entry.setDetail("id:" + pointId + ":" + eventName + " : " + error);
                    EventLogger.log(context, entry);
                    // Only these four errors count as transient and are retried; any other error
                    // ends the attempts for this point.
                    switch (error) {
                        case UNKNOWN:
                        case TIMED_OUT:
                        case NETWORK_ERROR:
                        case SERVICE_UNAVAILABLE:
                            // At zero no successor is scheduled, which caps a point at four
                            // attempts in total.
                            if (retriesLeft > 0) {
                                new Timer(true).schedule(new RetryPushEventTask(context, startedAt, retriesLeft - 1, pointId, eventName, eventType), getRetryDelayMillis());
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}
