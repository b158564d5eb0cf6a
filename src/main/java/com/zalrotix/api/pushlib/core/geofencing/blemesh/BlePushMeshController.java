/*
 * Implements BleGeofenceListener for the BLE push mesh. It judges location fetch results, and
 * turns stored point ids into PushTarget lists that it hands to PushEventDispatcher. It also
 * starts and stops the mesh by broadcast, wipes the BLE database, and broadcasts scan mode
 * changes. Each data method builds a new BleMeshStoreTask through BleMeshComponentFactory, and
 * runs its queries inside withDatabase or withSession transactions. sendGeofenceReport depends on
 * order: the point states are read and cleared first, then resolved to names in a second
 * transaction, and only then dispatched.
 */
package com.zalrotix.api.pushlib.core.geofencing.blemesh;

import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.service.BleGeofenceListener;
import com.zalrotix.api.internal.state.AppState.ScanMode;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.data.PointState;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.pushlib.core.PushEventDispatcher;
import com.zalrotix.api.pushlib.core.PushEventDispatcher.PushTarget;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GeofencePoint;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GeofencingDatabase;
import com.zalrotix.api.pushlib.core.geofencing.settings.SettingsBroadcaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * BleGeofenceListener for the BLE push mesh. Start and stop go out as explicit broadcasts to
 * BlePushMeshHandler_Receiver. Data work runs through BleMeshStoreTask transactions.
 */
public class BlePushMeshController implements BleGeofenceListener
{

    /**
     * Returns true only when the result has no error, no exception and a non-null location. An
     * error message takes precedence over an exception message. A result with none of the three
     * returns false without a message.
     */
    @Override
    public boolean handleFetchResult(Context context, LogEntry log) {
        boolean success = false;

        LocationPageFetcher.LocationResult result = LocationPageFetcher.fetchLocation(context, log);

        if(result.error != null) {
            log.setMessage("BackgroundFetch error:" + result.error);
        }else if( result.exception != null ) {
            log.setMessage("BackgroundFetch exception:" + result.exception);
        }else if( result.location != null ) {
            success = true;
        }

        return success;
    }

    @Override
    public void fetchGeofences(final Context context , final List<Long> pointIds,final int type, final boolean isPush) {
       
            BleMeshComponentFactory factory = new BleMeshComponentFactory();
            BleMeshStoreTask task = factory.createStoreTask(context);

            // Point ids are resolved to points inside one database transaction. The list of
            // targets is returned out of the transaction before dispatch.
            List<PushTarget> targets = task.withDatabase(new TaskRunner.DbTransaction<List<PushTarget>, GeofencingDatabase>() {
                @Override
                public List<PushTarget> execute(GeofencingDatabase db) {
                    List<GeofencePoint> points =  db.getBeaconPointDao().findByIds(pointIds);

                    // Drops duplicate targets
                    Set<PushTarget> dupeRemover = new HashSet<PushTarget>();
                    for( GeofencePoint point : points) {
                        dupeRemover.add(new PushTarget(point.pointId, point.pointName));
                    }

                    return new ArrayList<PushTarget>(dupeRemover);
                }
            });

            PushEventDispatcher.sendPushEvents(context, type, targets, isPush , true);
        
    }

    public void sendGeofenceReport(Context context) {

            BleMeshComponentFactory factory = new BleMeshComponentFactory();
            BleMeshStoreTask task = factory.createStoreTask(context);

            // The states are read and then cleared in the same session transaction, so each stored
            // state is reported at most once by this method.
            final List<PointState> pointStates = task.withSession(new TaskRunner.DbTransaction<List<PointState>, DbSession>() {
            @Override
            public List<PointState> execute(DbSession db) {
            List<PointState> states = db.getPointStates().getAll();
            db.getPointStates().clear();
            return states;
            }
            });

            List<PushTarget> pushTargets = task.withDatabase(new TaskRunner.DbTransaction<List<PushTarget>, GeofencingDatabase>() {
                    @Override
                    public List<PushTarget> execute(GeofencingDatabase db) {
                        List<PushTarget> targets = new ArrayList<>();

                        // Each state triggers its own findByIds with a one-element list. Every
                        // point found yields a target carrying the state's pointId. A state whose
                        // point is gone yields nothing, and unlike fetchGeofences duplicates are
                        // kept.
                        for(PointState pointState : pointStates ) {
                            List<Long> pointIds = new ArrayList<>(Collections.singletonList(pointState.pointId));
                            List<GeofencePoint> points =  db.getBeaconPointDao().findByIds(pointIds);

                            for (GeofencePoint point : points) {
                                targets.add(new PushTarget(pointState.pointId, point.pointName));
                            }
                        }

                        return targets;
                    }
                });

            // Uses the four-argument overload with type 2, unlike the five-argument call in
            // fetchGeofences.
            PushEventDispatcher.sendPushEvents(context, 2, pushTargets, true);


    }

    /**
     * An explicit broadcast to the receiver class. The "start" action matches a case in
     * BlePushMeshHandler_Receiver.onReceive.
     */
    @Override
    public void startMesh(Context context) {
        Intent intent = new Intent(context, BlePushMeshHandler_Receiver.class);
        intent.setAction("start");
        context.sendBroadcast(intent);
    }

    @Override
    public void stopMesh(Context context) {
        Intent intent = new Intent(context, BlePushMeshHandler_Receiver.class);
        intent.setAction("stop");
        context.sendBroadcast(intent);
    }

    @Override
    public void clearAll(Context context) {

        BleMeshComponentFactory factory = new BleMeshComponentFactory();
        BleMeshStoreTask task = factory.createStoreTask(context);
        // All five clears run inside one withDatabase call. The transaction returns null because
        // nothing is read.
        task.withDatabase(new TaskRunner.DbTransaction<Void, GeofencingDatabase>() {
            @Override
            public Void execute(GeofencingDatabase db) {
                db.clearCaches();
                db.getBeaconPointDao().deleteAll();
                db.meshMetaDao().deleteAll();
                db.clearSettings();
                db.clearPoints();
                return null;
            }
        });

    }

    @Override
    public void setMode(Context context, ScanMode mode) {
        // FOREGROUND maps to 1. Every other mode, including null, maps to 2. For example, a
        // non-foreground mode sends state 2.
        int state = (mode == ScanMode.FOREGROUND) ? 1 : 2;

        SettingsBroadcaster broadcaster = new SettingsBroadcaster(context);
        broadcaster.sendStateChange(state);
    }
}
