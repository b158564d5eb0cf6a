/*
 * Runs GPS-based geofencing against a local table of GPS points, keeping a per-point inside state
 * in a database session and sending pushes and result events when that state changes.
 * startMonitoring clears earlier state, checks permission and schedules background fetch. Each
 * location update is then matched to nearby points and passed to updateGeofenceStates, which
 * compares distances with each point's radius and reports exits, then entries, to a listener.
 * stopGeofencing sends exit pushes for every still-stored state before stopping. Every database
 * method casts its TaskRunner to GpsPushMeshDbTask, so a runner of any other type fails with
 * ClassCastException.
 */
package com.zalrotix.api.pushlib.core.geofencing.gpsmesh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.GpsPoint;
import com.zalrotix.api.client.GpsMeshGeofencingException;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.GeofenceState;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.db.TaskRunner.DbTransaction;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.event.GeofenceEvent;
import com.zalrotix.api.internal.event.PointEventFactory;
import com.zalrotix.api.internal.geofencing.GeofencingJobBase;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.util.ScanIntentDispatcher;
import com.zalrotix.api.pushlib.core.PushEventDispatcher;
import com.zalrotix.api.pushlib.core.PushEventDispatcher.PushTarget;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointDatabase;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointRecord;
import com.zalrotix.api.pushlib.core.geofencing.distance.GeofenceDistanceFilter;
import com.zalrotix.api.pushlib.core.geofencing.settings.PushStateStore;
import com.zalrotix.core.geofencing.gpsmesh.GpsMeshIntervalPolicy;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class GpsMeshGeofencingJob extends GeofencingJobBase {
    /**
     * Returned by getExceptionClass so the base class reports GPS-mesh failures with this
     * exception type.
     */
    private static final Class<? extends GeofencingException> GPS_MESH_EXCEPTION_CLASS = GpsMeshGeofencingException.class;

    @Override
    protected int getType() {
        return 3;
    }

    @Override
    protected Class<? extends BroadcastReceiver> getReceiverClass() {
        return GpsPushMeshHandler_Receiver.class;
    }

    @Override
    protected long getFastestIntervalMillis(Context context) {
        // The fastest and the regular interval come from the same policy, so location requests use
        // a single rate.
        return GpsMeshIntervalPolicy.getIntervalMillis(context);
    }

    @Override
    protected long getIntervalMillis(Context context) {
        return GpsMeshIntervalPolicy.getIntervalMillis(context);
    }

    @Override
    protected Class<? extends GeofencingException> getExceptionClass() {
        return GPS_MESH_EXCEPTION_CLASS;
    }

    @Override
    protected List<GpsPoint> findPointsAtLocation(final TaskRunner runner, final Location location) {
        GpsPushMeshDbTask dbTask = (GpsPushMeshDbTask) runner;
        return dbTask.withDatabase(new DbTransaction<List<GpsPoint>, GpsPointDatabase>() {
            @Override
            public List<GpsPoint> execute(GpsPointDatabase gpsDb) {
                List<GpsPoint> gpsPoints = new ArrayList<>();
                // These are the DAO's nearby results as they are, with no exact distance check;
                // the radius test happens later in updateGeofenceStates.
                List<GpsPointRecord> gpsRecords = gpsDb.getGpsPointDao().findNearby(location.getLatitude(), location.getLongitude());
                for (GpsPointRecord record : gpsRecords) {
                    gpsPoints.add(record.toGpsPoint());
                }
                return gpsPoints;
            }
        });

    }

    @Override
    protected List<GpsPoint> findNearbyPoints(TaskRunner taskRunner, final Location location) {
        GpsPushMeshDbTask dbTask = (GpsPushMeshDbTask) taskRunner;
        // Gathering records in a HashSet drops any record the DAO returns twice, but it also loses
        // the DAO's order.
        Set<GpsPointRecord> records = new HashSet<>();
        List<GpsPoint> gpsPoints = new ArrayList<>();

        // remove duplications
        // 同一の地点が含まれる可能性があるため

        records.addAll(dbTask.withDatabase(new DbTransaction<List<GpsPointRecord>, GpsPointDatabase>() {
            @Override
            public List<GpsPointRecord> execute(GpsPointDatabase gpsDb) {
                return gpsDb.getGpsPointDao().findNearby(location.getLatitude(), location.getLongitude());
            }
        }));

        // filter in range
        // 本来の距離を算出して範囲内のPointのみにしぼりこむ

        for (GpsPointRecord record : new GeofenceDistanceFilter().filterWithinRange(
                new ArrayList<>(records), location.getLatitude(), location.getLongitude())) {
            // Only records that GeofenceDistanceFilter keeps within range become GpsPoints.
            gpsPoints.add(record.toGpsPoint());
        }
        return gpsPoints;
    }

    @Override
    protected List<GpsPoint> getPointsByIds(TaskRunner taskRunner, final List<Long> ids) {
        // The lookup and the conversion to GpsPoint run inside one database transaction.
        return ((GpsPushMeshDbTask) taskRunner).withDatabase(new DbTransaction<List<GpsPoint>, GpsPointDatabase>() {
            @Override
            public List<GpsPoint> execute(GpsPointDatabase gpsDb) {
                List<GpsPoint> points = new ArrayList<>();
                List<GpsPointRecord> pointRecords = gpsDb.getGpsPointDao().findByIds(ids);
                for (GpsPointRecord record : pointRecords) {
                    points.add(record.toGpsPoint());
                }
                return points;
            }
        });
    }

    /**
     * Exit pushes go out first, while the stored states still exist. The status becomes IDLE only
     * inside the finisher, so it changes only once stopMonitoring calls finish().
     */
    void stopGeofencing(final Context context, final int index, final LogEntry log, final BackgroundStatusStore statusStore, final GpsPushMeshBroadcast broadcast, GpsPushMeshDbTask task) {
        // Send exit pushes for the points still recorded in the database

        notifyStoredPoints(context, index, broadcast, task);

        stopMonitoring(context, index, log, statusStore, broadcast, task, new Finisher() {
            @Override
            public void finish() {
                statusStore.setBackgroundStatus(MonitorStatus.IDLE);
                BackgroundFetchScheduler.checkSdkVersion(context);
            }
        });
    }

    private void notifyStoredPoints(final Context context, final int index, final GpsPushMeshBroadcast broadcast, final GpsPushMeshDbTask task) {
        // States are read and then deleted in the same session, so each is notified only once and
        // the table is empty afterwards.
        List<GeofenceState> states = task.withSession(new DbTransaction<List<GeofenceState>, DbSession>() {
            @Override
            public List<GeofenceState> execute(DbSession session) {
                List<GeofenceState> states = session.getStateDao().getAll();

                session.getStateDao().deleteAll();
                return states;
            }
        });

        List<Long> ids = new ArrayList<>();
        for (GeofenceState state : states) {
            ids.add(state.pointId);
        }

        // A state whose point no longer exists produces no event, because only the points found
        // here are iterated.
        List<GpsPoint> points = this.getPointsByIds(task, ids);

        ArrayList<GeofenceEvent> enterEvents = new ArrayList<>();

        //時間系の取得
        long now = new Date().getTime();

        for (GpsPoint point : points) {
            long pointId = point.getId();
            // Stays 0 only if no state matches, which should not happen since the ids came from
            // these states.
            long enterTime = 0;

            // A linear search per point, so the cost grows as points × states.
            for (GeofenceState state : states) {
                if (state.pointId == pointId) {
                    enterTime = state.enteredAt;
                    break;
                }
            }
            // The event time is now and the enter time is the stored one. For example, a point
            // entered at 1000 ms and stopped at 5000 ms gives an event with 5000 and 1000.
            GeofenceEvent event = PointEventFactory.create(point, now, enterTime);
            enterEvents.add(event);
        }


        //pushを飛ばす
        if (!enterEvents.isEmpty()) {
            List<PushTarget> targets = new ArrayList<>();
            for (GeofenceEvent event : enterEvents) {
                targets.add(new PushTarget(event.getPoint().getId(), event.getPoint().getName()));
            }
            // Uses push type 2, the same as onExit in handleLocationUpdate, with an extra true
            // argument. Unlike onExit, no result events are broadcast here.
            PushEventDispatcher.sendPushEvents(context, 2, targets, true);
        }
    }

    void dispatchIntent(Context context, Intent intent, int index, LogEntry log) {
        // Hands the intent to the shared scan dispatcher unchanged.
        ScanIntentDispatcher.dispatch(context, intent, index, log);
    }

    void startMonitoring(Context context, Intent intent, int index, LogEntry log, BackgroundStatusStore statusStore, GpsPushMeshBroadcast broadcast, GpsPushMeshDbTask task) {
        //ここでgeofenceState----をデータベースから削除する
        task.withSession(new DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession session) {

                //前のモニタリング結果を削除する
                session.getStateDao().deleteAll();
                return null;

            }
        });

        // The old state is already cleared at this point, even if the permission or scheduling
        // check below fails.
        if (!hasPermission(context, broadcast)) {
            statusStore.setError(ErrorCode.PERMISSION_DENIED, "必要なパーミッションが足りません。 Client must have ACCESS_FINE_LOCATION permission.");
        } else if (!BackgroundFetchScheduler.scheduleJob(context)) {
            statusStore.setError(ErrorCode.INTERNAL_ERROR, "JobSchedulerが登録できませんでした。");
        } else {
            log.addLine("モニタリングを開始しました");
            statusStore.setStatus(MonitorStatus.RUNNING);
            EventLogger.log(context, log);
        }
    }


    void handleLocationUpdate(final Context context, Intent intent, int index, LogEntry log, BackgroundStatusStore statusStore, GpsPushMeshBroadcast broadcast, GpsPushMeshDbTask task) {

        // When PushStateStore reports 2, the update is logged and dropped before any database work
        // is done.
        if (new PushStateStore(context).getState() == 2) {
            log.addLine("バックグラウンドのため、キャンセルされました");
            EventLogger.log(context, log);
            return;
        }

        // Updates that arrive after monitoring has stopped are ignored, so a stray intent cannot
        // reopen states.
        if (!statusStore.isMonitoring()) {
            log.addLine("既にモニタリングが停止されているためキャンセルされました");
            EventLogger.log(context, log);
            return;
        }

        Location lastLocation;
        // The assignment sits inside the condition; the short-circuit calls extractResult only
        // when hasResult is true.
        if (!LocationResult.hasResult(intent) || (lastLocation = LocationResult.extractResult(intent).getLastLocation()) == null) {
            log.addLine("位置情報が取得できませんでした"); //Error
            EventLogger.log(context, log);
            return;
        }

        // Background fetch is restarted only for updates that carry a usable location.
        BackgroundFetchScheduler.startBackgroundFetch(context);

        // Uses the DAO's nearby query without the dedup or range filter of findNearbyPoints; the
        // exact radius test follows in updateGeofenceStates.
        List<GpsPoint> geofencePoints = this.findPointsAtLocation(task, lastLocation);
        if (geofencePoints == null) {
            geofencePoints = new ArrayList<>();
        }

        // The listener runs after the state transaction has committed its saves and deletes, with
        // exits reported before entries.
        this.updateGeofenceStates(lastLocation, geofencePoints, task, new ResultListener() {
            @Override
            public void onEnter(List<GeofenceEvent> events) {
                List<PushTarget> targets = new ArrayList<>();
                for (GeofenceEvent event : events) {
                    targets.add(new PushTarget(event.getPoint().getId(), event.getPoint().getName()));
                }
                // Enter pushes use type 1 and exit pushes use type 2, each followed by a result
                // event broadcast for the same points.
                PushEventDispatcher.sendPushEvents(context, 1, targets);
                sendEvents(context, index, broadcast, GeofencingResult.EventType.ENTER, events);
            }

            @Override
            public void onExit(List<GeofenceEvent> events) {
                List<PushTarget> targets = new ArrayList<>();
                for (GeofenceEvent event : events) {
                    targets.add(new PushTarget(event.getPoint().getId(), event.getPoint().getName()));
                }
                PushEventDispatcher.sendPushEvents(context, 2, targets);
                sendEvents(context, index, broadcast, GeofencingResult.EventType.EXIT, events);
            }
        });

        // The log is written once, after every event for this update has been sent.
        EventLogger.log(context, log);
    }

    /**
     * Compares the location with each candidate point and with the stored states in one session,
     * collecting enter and exit events. Only inside states are ever saved, so a stored row means
     * the point was entered.
     */
    private void updateGeofenceStates(final Location location, final List<GpsPoint> points, GpsPushMeshDbTask task, final ResultListener listener) {

        final ArrayList<GeofenceEvent> enterEvents = new ArrayList<>();
        final ArrayList<GeofenceEvent> exitEvents = new ArrayList<>();
        final ArrayList<GeofenceState> addingStates = new ArrayList<>();
        final ArrayList<GeofenceState> deletingStates = new ArrayList<>();

        final GpsPushMeshDbTask dbTask = task;

        //時間系の取得
        final long now = new Date().getTime();

        dbTask.withSession(new DbTransaction<Void, DbSession>() {

            @Override
            public Void execute(DbSession session) {
                // Starts with every stored state; a state is removed once its point is matched, so
                // what remains are states whose points were not returned by the query.
                List<GeofenceState> stateData = session.getStateDao().getAll();

                for (GpsPoint point : points) {
                    GeofenceState state = session.getStateDao().findByPointId(point.getId());

                    //Geofenceに該当がない場合は新規に追加
                    if (state == null) {
                        // A new state starts outside and is saved only if it enters below;
                        // otherwise it is discarded.
                        state = new GeofenceState();
                        state.pointId = point.getId();
                        state.inside = false;
                        state.enteredAt = now;

                    } else {
                        stateData.remove(state);
                    }

                    Location pointLocation = new Location("zalrotix");
                    pointLocation.setLatitude(point.getLatitude());
                    pointLocation.setLongitude(point.getLongitude());

                    float distance = location.distanceTo(pointLocation);
                    if (state.inside) {
                        // Hysteresis: entry needs distance <= radius but exit needs distance >
                        // radius + 30 metres. With radius 100, a point is entered at 100 m, stays
                        // inside at 120 m and is exited at 131 m.
                        if (distance > point.getRadius() + 30) {
                            state.inside = false;
                            // An exited state is deleted, not saved as outside. A state that is
                            // still inside is neither saved nor deleted, so its row stays
                            // unchanged.
                            deletingStates.add(state);
                            exitEvents.add(PointEventFactory.create(point, now, state.enteredAt));
                        }
                    } else {
                        if (distance <= point.getRadius()) {
                            state.inside = true;
                            // enteredAt is reset on entry, so an enter event's enter time equals
                            // its event time.
                            state.enteredAt = now;
                            addingStates.add(state);
                            enterEvents.add(PointEventFactory.create(point, now, state.enteredAt));
                        }
                    }

                }

                //残ったGeofenceが範囲にないようなので削除を実施
                for (final GeofenceState state : stateData) {
                    // A stored state missing from this update counts as exited. An exit event is
                    // produced only if its point record still exists.
                    state.inside = false;
                    deletingStates.add(state);

                    dbTask.withDatabase(new DbTransaction<Void, GpsPointDatabase>() {
                        @Override
                        public Void execute(GpsPointDatabase gpsDb) {
                            List<GpsPointRecord> recordList = gpsDb.getGpsPointDao().findByIds(Arrays.asList(state.pointId));


                            for (GpsPointRecord record : recordList) {
                                exitEvents.add(PointEventFactory.create(record.toGpsPoint(), now, state.enteredAt));
                            }
                            return null;
                        }
                    });

                }
                // Add or update matched contents in db
                // データベース改変の処理をここで実施を実施
                if (!addingStates.isEmpty()) {
                    // Saves and deletes are batched after both loops, so the lists are not changed
                    // by the DAO while they are being built.
                    session.getStateDao().save(addingStates);
                }

                if (!deletingStates.isEmpty()) {
                    session.getStateDao().delete(deletingStates);
                }
                return null;
            }
        });

        // EVENT_NOTIFICATION
        if (!exitEvents.isEmpty()) {
            // Runs outside the session, so listener pushes never happen inside the database
            // transaction.
            listener.onExit(exitEvents);
        }

        if (!enterEvents.isEmpty()) {
            // Enter events follow exit events, so for one update exits are pushed first.
            listener.onEnter(enterEvents);
        }
    }
}
