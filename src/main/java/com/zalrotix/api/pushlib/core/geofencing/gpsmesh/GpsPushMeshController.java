/*
 * Implements the GPS geofence listener by sending broadcasts and reading two databases. Start and
 * stop do no work directly: they send broadcasts whose actions GpsPushMeshHandler_Receiver
 * switches on. Push sending resolves mesh ids to GPS point records in the GPS point database,
 * wraps them as PushTargets and hands them to PushEventDispatcher. fetchAndNotify first drains
 * mesh history from the app database, then looks up points for each drained mesh.
 */
package com.zalrotix.api.pushlib.core.geofencing.gpsmesh;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.data.MeshHistory;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.service.GpsGeofenceListener;
import com.zalrotix.api.pushlib.core.PushEventDispatcher;
import com.zalrotix.api.pushlib.core.PushEventDispatcher.PushTarget;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointDatabase;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GpsPushMeshController implements GpsGeofenceListener {

    @Override
    public void startMonitoring(Context context) {
        // The action string must match a case in the receiver's switch; an unknown action is
        // silently ignored there.
        Intent intent = new Intent(context, GpsPushMeshHandler_Receiver.class);
        intent.setAction("start");
        context.sendBroadcast(intent);
    }

    @Override
    public void stopMonitoring(Context context) {
        Intent intent = new Intent(context, GpsPushMeshHandler_Receiver.class);
        intent.setAction("stop");
        context.sendBroadcast(intent);
    }

    @Override
    public void sendPushForMeshes(Context context, final List<Long> meshIds, int triggerType, boolean force) {
        // withDatabase runs the callback against the GPS point database that GpsPushMeshDbTask
        // opens as its secondary. The callback's return value becomes the result here.
        List<PushTarget> targets = (new GpsPushMeshFactory()).createDbTask(context).withDatabase(new TaskRunner.DbTransaction<List<PushTarget>, GpsPointDatabase>() {
            @Override
            public List<PushTarget> execute(GpsPointDatabase db) {
                List<GpsPointRecord> points = db.getGpsPointDao().findByMeshIds(meshIds);
                // The HashSet collapses PushTargets that compare equal, so the returned list has
                // no such duplicates and no guaranteed order.
                Set<PushTarget> resultSet = new HashSet<>();
                for (GpsPointRecord point : points) {
                    resultSet.add(new PushTarget(point.id, point.name));
                }
                return new ArrayList<>(resultSet);

            }
        });
        PushEventDispatcher.sendPushEvents(context, triggerType, targets, force, true);
    }

    @Override
    public void clearData(Context context) {
        (new GpsPushMeshFactory()).createDbTask(context).withDatabase(new TaskRunner.DbTransaction<Void, GpsPointDatabase>() {
            @Override
            public Void execute(GpsPointDatabase db) {
                // Both deletes commit together. The finally block always ends the transaction, and
                // a throw before setTransactionSuccessful leaves it unmarked as successful.
                db.beginTransaction();
                try {
                    db.getGpsPointDao().deleteAll();
                    db.getMeshMetaDao().deleteAll();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public boolean backgroundFetch(Context context, LogEntry log) {
        GpsMeshLocator.FetchResult fetchResult = GpsMeshLocator.fetchLastLocation(context, log);
        if (fetchResult.errorCode != null) {
            log.setMessage("BackgroundFetch error:" + fetchResult.errorCode);
        } else if (fetchResult.exception != null) {
            log.setMessage("BackgroundFetch exception:" + fetchResult.exception);
        } else {
            Location fetchedLocation = fetchResult.location;
            return fetchedLocation != null;
        }

        return false;
    }

    public void fetchAndNotify(Context context) {
        GpsPushMeshDbTask task = (new GpsPushMeshFactory()).createDbTask(context);
        // Reading and deleting happen in the same callback, so each history entry is handed out
        // once; a second call sees an empty table.
        final List<MeshHistory> items = task.withSession(new TaskRunner.DbTransaction<List<MeshHistory>, DbSession>() {
            @Override
            public List<MeshHistory> execute(DbSession db) {
                List<MeshHistory> result = db.meshHistoryDao().getAll();
                db.meshHistoryDao().deleteAll();
                return result;
            }
        });
        // Runs after the history is read, using the captured final list; an empty history yields
        // an empty target list.
        List<PushTarget> targets = task.withDatabase(new TaskRunner.DbTransaction<List<PushTarget>, GpsPointDatabase>() {
            @Override
            public List<PushTarget> execute(GpsPointDatabase db) {
                List<PushTarget> temp = new ArrayList<>();
                for (MeshHistory dataPoint : items) {
                    // Queries one mesh at a time, so n history entries cost n lookups.
                    List<Long> dataPointIdList = new ArrayList<>(Collections.singletonList(Long.valueOf(dataPoint.meshId)));
                    List<GpsPointRecord> gpsPoints = db.getGpsPointDao().findByMeshIds(dataPointIdList);
                    for (GpsPointRecord gpsPoint : gpsPoints) {
                        // Unlike sendPushForMeshes, the target takes the history's mesh id rather
                        // than the point id. No de-duplication is done here, so two points in a
                        // mesh give two targets.
                        PushTarget target = new PushTarget(dataPoint.meshId, gpsPoint.name);
                        temp.add(target);
                    }
                }

                return temp;

            }
        });

        // Trigger type 2 and force=true are fixed here, through the four-argument overload.
        PushEventDispatcher.sendPushEvents(context, 2, targets, true);
    }
}
