/*
 * Runs one background Wi-Fi fetch on the IntentService worker thread. If the status store says
 * IDLE, it only logs a cancellation. Otherwise it reads every stored WifiRecord, passes the list
 * to WifiFetchWorker.scanAndSync, which blocks until its network calls finish, deletes that same
 * list, and resets the status to IDLE. WifiFetchJobScheduler.startFetchService sets RUNNING before
 * it starts this service.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifinearby;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.db.TaskRunner.DbTransaction;
import com.zalrotix.api.__.data.WifiRecord;
import com.zalrotix.api.internal.log.ServiceTrace;

import java.util.List;

public class BackgroundWifiFetchIntentService extends IntentService {

    public BackgroundWifiFetchIntentService() {
        super("BackgroundWifiFetchIntentService");
    }

    static Intent createIntent(Context context) {
        return new Intent(context, BackgroundWifiFetchIntentService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ServiceTrace.onStart(this, getClass());

        LogEntry log = new LogEntry();
        log.setTitle("バックグラウンドフェッチ");
        log.setTag("service");
        log.setLevel(4);

        WifiNearbyStatusStore pushState = new WifiNearbyStatusStore(this);
        // A stop or reset that marks the status IDLE after this service was queued makes this run
        // skip all fetch work.
        if (pushState.getBackgroundStatus() == MonitorStatus.IDLE) {
            log.setMessage("バックグラウンド動作中ではないため、キャンセルされました");
        } else {
            final WifiNearbyDbHelper repository = new WifiNearbyFactory().createRepository(this);
            final List<WifiRecord> wifis = repository.withSession(new DbTransaction<List<WifiRecord>, DbSession>() {
                @Override
                public List<WifiRecord> execute(DbSession dbSession) {
                    return dbSession.wifiRecordDao().getAll();
                }
            });

            // scanAndSync blocks on latches, which is acceptable here because onHandleIntent does
            // not run on the main thread.
            WifiFetchWorker.scanAndSync(this, wifis, pushState);

            repository.withSession(new DbTransaction<Void, DbSession>() {
                @Override
                public Void execute(DbSession dbSession) {
                    // Only the records read above are deleted, so records stored during the sync
                    // are kept for the next run, even when scanAndSync returned early on a failed
                    // request.
                    dbSession.wifiRecordDao().delete(wifis);
                    return null;
                }
            });

            pushState.setBackgroundStatus(MonitorStatus.IDLE);
        }

        // The log is written in both branches, but only the cancel branch sets a message.
        EventLogger.log(this, log);
    }
}
