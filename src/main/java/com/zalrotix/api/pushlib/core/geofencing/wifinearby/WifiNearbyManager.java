/*
 * Implements GeofenceListener for Wi-Fi nearby pushes. start and stop only forward broadcasts to
 * WifiPushNearbyHandler_Receiver. runBackgroundFetch runs the same read, sync and delete steps as
 * BackgroundWifiFetchIntentService. clearData wipes the nearby tables, and onTransition and
 * uploadNearbyPoints turn stored point ids into push targets for PushEventDispatcher.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifinearby;

import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.service.GeofenceListener;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.db.TaskRunner.DbTransaction;
import com.zalrotix.api.pushlib.core.PushEventDispatcher;
import com.zalrotix.api.pushlib.core.PushEventDispatcher.PushTarget;
import com.zalrotix.api.pushlib.core.geofencing.db.GeofencingDatabase;
import com.zalrotix.api.pushlib.core.geofencing.db.NearbyPoint;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.__.data.ScanRecord2;
import com.zalrotix.api.__.data.WifiRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wifi Nearby Pushのマネージャクラス
 */
public class WifiNearbyManager implements GeofenceListener {

    @Override
    public void start(Context context) {
        // Monitoring runs inside the receiver, which builds its own factory objects for each
        // action.
        Intent i = new Intent(context, WifiPushNearbyHandler_Receiver.class);
        i.setAction("start");
        context.sendBroadcast(i);
    }

    @Override
    public void stop(Context context) {
        Intent i = new Intent(context, WifiPushNearbyHandler_Receiver.class);
        i.setAction("stop");
        context.sendBroadcast(i);
    }

    @Override
    public boolean runBackgroundFetch(final Context context, final LogEntry logEvent) {
        final WifiNearbyStatusStore pushState = new WifiNearbyStatusStore(context);
        final WifiNearbyDbHelper repository = new WifiNearbyFactory().createRepository(context);
        final List<WifiRecord> wifis = repository.withSession(new DbTransaction<List<WifiRecord>, DbSession>() {
            @Override
            public List<WifiRecord> execute(DbSession dbSession) {
                return dbSession.wifiRecordDao().getAll();
            }
        });

        WifiFetchWorker.scanAndSync(context, wifis, pushState);

        repository.withSession(new DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession dbSession) {
                // Only the records read above are deleted, whatever the sync outcome.
                dbSession.wifiRecordDao().delete(wifis);
                return null;
            }
        });

        return true;
    }

    @Override
    public void clearData(Context context) {
        final WifiNearbyDbHelper repository = new WifiNearbyFactory().createRepository(context);
        repository.withDatabase(new DbTransaction<Void, GeofencingDatabase>() {
            @Override
            public Void execute(GeofencingDatabase db) {
                // All four tables are cleared in one transaction, so either all of them end up
                // empty or none are cleared.
                db.beginTransaction();
                try {

                    db.nearbyPointDao().clear();
                    db.nearbyPageDao().clear();
                    db.blackListWifiDao().clearTable();
                    db.deletePageDao().clearTable();

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public void onTransition(Context context, final List<Long> ids, final int transitionType, boolean isRepeating) {
        WifiNearbyFactory factory = new WifiNearbyFactory();
        final WifiNearbyDbHelper repository = factory.createRepository(context);

        List<PushTarget> targets = repository.withDatabase(new DbTransaction<List<PushTarget>, GeofencingDatabase>() {
            @Override
            public List<PushTarget> execute(GeofencingDatabase db) {
                List<NearbyPoint> points = db.nearbyPointDao().findByIds(ids);

                // The HashSet merges targets that compare equal under PushTarget.equals and
                // hashCode, and it does not keep the order of the ids.
                Set<PushTarget> set = new HashSet<>();
                for (NearbyPoint point : points) {
                    PushTarget target = new PushTarget(point.pointId, point.name);
                    set.add(target);
                }
                return new ArrayList<>(set);
            }
        });

        // The caller's transition type and repeat flag are passed through unchanged.
        PushEventDispatcher.sendPushEvents(context, transitionType, targets, isRepeating, true);
    }

    /**
     * 保存済みのスキャン記録に対応する地点のプッシュを即時で行う
     *
     * @param context コンテキスト
     */
    public void uploadNearbyPoints(Context context) {
        final WifiNearbyDbHelper repository = new WifiNearbyFactory().createRepository(context);
        List<ScanRecord2> scanRecords = repository.withSession(new DbTransaction<List<ScanRecord2>, DbSession>() {
            @Override
            public List<ScanRecord2> execute(DbSession dbSession) {
                // Records are read and deleted in the same session, so they are consumed even when
                // no matching point exists.
                List<ScanRecord2> records = dbSession.scanRecordDao().findAll();
                dbSession.scanRecordDao().deleteAll();
                return records;
            }
        });

        final List<ScanRecord2> records = scanRecords;

        final List<PushTarget> targets =
                repository.withDatabase(new DbTransaction<List<PushTarget>, GeofencingDatabase>() {
                    @Override
                    public List<PushTarget> execute(GeofencingDatabase db) {
                        List<PushTarget> targets = new ArrayList<>();
                        for (ScanRecord2 record : records) {
                            // Points are looked up one at a time. Unlike onTransition, nothing here
                            // removes duplicate targets.
                            List<Long> ids = new ArrayList<>(Collections.singletonList(record.pointId));
                            List<NearbyPoint> points = db.nearbyPointDao().findByIds(ids);
                            for (NearbyPoint point : points) {
                                // The target carries the record's pointId with the point's name.
                                PushTarget target = new PushTarget(record.pointId, point.name);
                                targets.add(target);
                            }
                        }

                        return targets;
                    }
                });

        // The transition type is fixed at 2 here. SettingsActionHandler calls this method when the
        // push state changes to 2.
        PushEventDispatcher.sendPushEvents(context, 2, targets, true);
    }
}
