/*
 * Tracks which beacon points a BLE mesh scan sees and turns repeated sightings and misses into
 * enter and exit push events. Monitoring starts by clearing stored point states, registering GPS
 * and BLE sensor requests against one receiver class, and marking the monitor state running. Each
 * scan result is matched to stored points by UUID, major and minor, and per-point hit counts are
 * updated. The resulting enter and exit lists are sent through PushEventDispatcher after the
 * states are saved. Stopping monitoring reports every point still stored as exited, clears the
 * stored states and unregisters the receiver.
 */
package com.zalrotix.api.pushlib.core.geofencing.blemesh;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.BeaconPoint;
import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.IBeaconPoint;
import com.zalrotix.api.internal.beacon.BeaconEvent;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;
import com.zalrotix.api.internal.event.PointEvent;
import com.zalrotix.api.internal.event.PointEventFactory;
import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.state.ScanState;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.data.PointState;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.api.internal.util.IntUtil;
import com.zalrotix.api.internal.util.ParcelUtil;
import com.zalrotix.api.internal.util.ScanIntentDispatcher;
import com.zalrotix.api.client.IBeaconMeshGeofencingException;
import com.zalrotix.api.event.ble.BeaconEventInfo;
import com.zalrotix.api.internal.sighting.BeaconPair;
import com.zalrotix.api.pushlib.core.PushEventDispatcher;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GeofencePoint;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GeofencePointRepository;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GeofencingDatabase;
import com.zalrotix.api.pushlib.core.geofencing.settings.PushStateStore;
import com.zalrotix.core.geofencing.ble.BleGenreSettings;
import com.zalrotix.core.geofencing.blemesh.MeshSettingsStore;
import com.zalrotix.core.geofencing.sensor.SensorManagerProvider;
import com.zalrotix.core.geofencing.sensor.SensorRequest;
import com.zalrotix.core.geofencing.sensor.SensorType;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanStatusStore;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Keeps no per-instance state; everything it reads or writes goes through the passed MonitorState,
 * preferences, store task and the static settings and status stores.
 */
class MeshScanHandler {

    /**
     * Passed to ScanIntentDispatcher.dispatchError as the exception type when a scan result
     * arrives without data.
     */
    private static final Class<? extends GeofencingException> exceptionClass = IBeaconMeshGeofencingException.class;

    /**
     * Returns Median RSSI
     */
    private int median(int[] rssiArray) {
        // A null array yields 0; a non-null array must hold at least one value. The array is
        // sorted in place, so the caller's array order changes. Example: {-70, -60, -80, -65}
        // sorts to {-80, -70, -65, -60}, j is 2, and the result is (-70 + -65) / 2 = -67 because
        // integer division truncates toward zero. {-50, -90, -70} gives j 1 and -70.
        if (rssiArray != null) {
            Arrays.sort(rssiArray);

            int j = rssiArray.length / 2;

            // wari 2hon ka
            if (rssiArray.length % 2 == 0) {
                return (rssiArray[j - 1] + rssiArray[j]) / 2;
            } else {
                return rssiArray[j];
            }

        } else {
            return 0;
        }
    }

    /**
     * Get scan time
     */
    private long getScanDuration(Context context) {
        // Reads the scan interval setting. startScanning uses this value as the sensor interval,
        // after raising it to at least 10000.
        return MeshSettingsStore.getScanInterval(context);
    }

    /**
     * Create an instance of PointState
     */
    private PointState createPointState(BeaconPoint point) {
        // detectCount starts at 0, so the first sighting raises it to 1 and the point enters right
        // away. pointType is 1 for iBeacon points and 0 for everything else.
        PointState pointState = new PointState();
        pointState.pointId = point.getId();
        if (point instanceof IBeaconPoint) {
            pointState.pointType = 1;
        } else {
            pointState.pointType = 0;
        }
        pointState.detectCount = 0;
        pointState.inside = 0;
        return pointState;
    }

    /**
     * Returns Receiver Class
     *
     * @return Receiver class
     */
    private Class<? extends BroadcastReceiver> getReceiverClass() {
        return BlePushMeshHandler_Receiver.class;
    }

    /**
     * Generate PointEvent
     *
     * @return Generated PointEvent List
     */
    private List<PointEvent> getPointEvents(TaskRunner<DbSession, GeofencingDatabase> dbRunner) {
        // Reading and clearing run in one callback, so the caller gets the final snapshot and the
        // table ends up empty. This is why getPointEvents is only used when monitoring stops.
        final List<PointState> pointStates = dbRunner.withSession(new TaskRunner.DbTransaction<List<PointState>, DbSession>() {
            @Override
            public List<PointState> execute(DbSession db) {
                List<PointState> pointStates = db.getPointStates().getAll();
                db.getPointStates().clear();
                return pointStates;
            }
        });

        // Only ids that the repository resolves produce events. Each event then takes its enter
        // time and RSSI from the matching snapshot entry.
        final List<BeaconPoint> points = dbRunner.withDatabase(new TaskRunner.DbTransaction<List<BeaconPoint>, GeofencingDatabase>() {
            @Override
            public List<BeaconPoint> execute(GeofencingDatabase db) {
                return resolvePoints(pointStates, db.getBeaconPointDao());
            }
        });

        List<PointEvent> pointEvents = new ArrayList<>();
        long now = new Date().getTime();
        for (BeaconPoint point : points) {
            long pointId = point.getId();
            long entered = 0L;
            // These are the fallback values if no snapshot entry matches: enter time 0 and the
            // smallest int in place of an RSSI.
            int rssi = Integer.MIN_VALUE;
            for (PointState pointState : pointStates) {
                if (pointState.pointId == pointId) {
                    entered = pointState.enterTime;
                    rssi = pointState.rssi;
                    break;
                }
            }
            // The settings and id arguments are null because these events describe a point
            // leaving, not a fresh sighting. The enter time and RSSI come from the stored state.
            PointEvent pointEvent = PointEventFactory.create(point, null, null, now, entered, rssi);
            pointEvents.add(pointEvent);
        }
        return pointEvents;
    }

    /**
     * Match sighting and generate BeaconPair
     */
    private List<BeaconPair> matchSightings(ArrayList<BleGenreSettings> settings, GeofencePointRepository repository) {

        List<BeaconPair> beaconPairs = new ArrayList<>();
        // Only sightings whose settings are a BeaconRegionEvent can match points. Any other kind
        // is skipped without error.
        for (BleGenreSettings genre : settings) {
            BeaconEvent beaconEvent = genre.getSettings();
            if (beaconEvent instanceof BeaconRegionEvent) {
                BeaconRegionEvent regionEvent = (BeaconRegionEvent) beaconEvent;
                // A single region sighting can match several stored points. Each one becomes its
                // own BeaconPair that shares the same sighting.
                List<GeofencePoint> points = repository.getPointsByLocationCode(regionEvent.getUuid(), regionEvent.getMajor(), regionEvent.getMinor());
                for (GeofencePoint point : points) {
                    beaconPairs.add(new BeaconPair(point.toIBeaconPoint(), genre));
                }
            }
        }

        return beaconPairs;
    }

    /**
     * Get point from PointState
     */
    private List<BeaconPoint> resolvePoints(List<PointState> pointStates, GeofencePointRepository pointRepository) {
        // Builds the id list in state order and passes it to the repository in one lookup. The
        // result holds only the points the repository returns, converted to IBeaconPoint.
        List<Long> pointIds = new ArrayList<>();
        for (PointState pointState : pointStates) {
            pointIds.add(pointState.pointId);
        }
        List<GeofencePoint> points = pointRepository.findByIds(pointIds);
        List<BeaconPoint> mappedPoints = new ArrayList<>();
        for (GeofencePoint point : points) {
            mappedPoints.add(point.toIBeaconPoint());
        }
        return mappedPoints;
    }

    /**
     * Process scanning results.
     */
    private void processScanResults(Context context, final ArrayList<BleGenreSettings> settings, int ownSequenceId, LocationPendingIntents pendingIntents, BleMeshStoreTask storeTask) {
        // An entered point is reported as exited once its hit count drops to this value
        int exitThreshold = 1 - IntUtil.toInt(MeshSettingsStore.getScanInterval(context));

        // The database lookups happen in three separate store-task calls: matching, reading
        // states, and resolving exits. The single write happens last, inside its own transaction.
        final List<BeaconPair> beaconPairs = storeTask.withDatabase(new TaskRunner.DbTransaction<List<BeaconPair>, GeofencingDatabase>() {
            @Override
            public List<BeaconPair> execute(GeofencingDatabase db) {
                return matchSightings(settings, db.getBeaconPointDao());
            }
        });

        List<PointState> storedStates = storeTask.withSession(new TaskRunner.DbTransaction<List<PointState>, DbSession>() {
            @Override
            public List<PointState> execute(DbSession db) {
                return db.getPointStates().getAll();
            }
        });

        final List<PointState> updatedStates = new ArrayList<>();
        List<BeaconEventInfo> enterEvents = new ArrayList<>();
        List<BeaconEventInfo> exitEvents = new ArrayList<>();
        List<BeaconEventInfo> stayEvents = new ArrayList<>();
        long now = new Date().getTime();

        // Points seen in this scan
        for (BeaconPair pair : beaconPairs) {
            // States are looked up only in the snapshot read before the loop. If two pairs name
            // the same point, the same stored object is incremented twice. For a new point, each
            // pair creates its own new state and its own enter event.
            PointState pointState = null;
            for (PointState stored : storedStates) {
                if (stored.pointId == pair.beaconPoint.getId()) {
                    pointState = stored;
                    break;
                }
            }
            if (pointState == null) {
                pointState = createPointState(pair.beaconPoint);
            }
            // For a new state this raises detectCount from 0 to 1, so the enter branch runs on the
            // first sighting. The median RSSI is recorded once, at entry.
            pointState.detectCount++;
            if (pointState.detectCount >= 1 && pointState.inside == 0) {
                pointState.inside = 1;
                pointState.enterTime = new Date().getTime();
                pointState.rssi = median(pair.bleDevice.getIds());
                enterEvents.add(PointEventFactory.create(pair.beaconPoint, pair.bleDevice.getSettings(), pair.bleDevice.getIds(), now, -1L, pointState.rssi));
            } else if (pointState.inside == 1) {
                // While a point stays inside, each sighting resets the count to 1. The countdown
                // of misses toward exitThreshold therefore always starts from 1.
                pointState.detectCount = 1;
                stayEvents.add(PointEventFactory.create(pair.beaconPoint, pair.bleDevice.getSettings(), pair.bleDevice.getIds(), now, -1L, Integer.MIN_VALUE));
            }
            updatedStates.add(pointState);
        }

        // Stored points missing from this scan
        final List<PointState> removedStates = new ArrayList<>();
        final List<PointState> exitedStates = new ArrayList<>();
        // Each stored point absent from this scan loses one hit. Example with exitThreshold -2: an
        // inside point at 1 goes to 0, then -1, then -2, and on that third miss it is deleted and
        // reported as exited.
        for (PointState stored : storedStates) {
            boolean missing = true;
            for (BeaconPair pair : beaconPairs) {
                if (pair.beaconPoint.getId() == stored.pointId) {
                    missing = false;
                    break;
                }
            }
            if (missing) {
                stored.detectCount--;
                if (stored.inside == 1) {
                    if (stored.detectCount <= exitThreshold) {
                        removedStates.add(stored);
                        exitedStates.add(stored);
                        continue;
                    }
                } else if (stored.detectCount < 0) {
                    removedStates.add(stored);
                    continue;
                }
                // Missed points that have not crossed a limit are saved back with their lowered
                // count, so the countdown carries over to the next scan.
                updatedStates.add(stored);
            }
        }

        if (exitedStates.size() > 0) {
            // Exit events need the point objects. Ids that the repository no longer resolves are
            // dropped from the exit list while their states are still deleted.
            List<BeaconPoint> exitedPoints = storeTask.withDatabase(new TaskRunner.DbTransaction<List<BeaconPoint>, GeofencingDatabase>() {
                @Override
                public List<BeaconPoint> execute(GeofencingDatabase db) {
                    return resolvePoints(exitedStates, db.getBeaconPointDao());
                }
            });
            for (BeaconPoint point : exitedPoints) {
                long pointId = point.getId();
                long entered = 0L;
                int rssi = Integer.MIN_VALUE;
                for (PointState pointState : exitedStates) {
                    if (pointState.pointId == pointId) {
                        entered = pointState.enterTime;
                        rssi = pointState.rssi;
                        break;
                    }
                }
                exitEvents.add(PointEventFactory.create(point, null, null, now, entered, rssi));
            }
        }

        storeTask.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession db) {
                // Saving updated states and deleting removed ones in one transaction keeps the
                // table from holding half of a scan's changes if either step throws.
                db.beginTransaction();
                try {
                    db.getPointStates().save(updatedStates);
                    db.getPointStates().delete(removedStates);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return null;
            }
        });

        // Pushes go out only after the states are stored. Code 1 carries the points that entered
        // and code 2 the points that exited, each identified by id and name.
        if (!enterEvents.isEmpty()) {
            List<PushEventDispatcher.PushTarget> pushTargets = new ArrayList<>();
            for (BeaconEventInfo info : enterEvents) {
                pushTargets.add(new PushEventDispatcher.PushTarget(info.getPoint().getId(), info.getPoint().getName()));
            }
            PushEventDispatcher.sendPushEvents(context, 1, pushTargets);
        }
        if (!exitEvents.isEmpty()) {
            List<PushEventDispatcher.PushTarget> pushTargets = new ArrayList<>();
            for (BeaconEventInfo info : exitEvents) {
                pushTargets.add(new PushEventDispatcher.PushTarget(info.getPoint().getId(), info.getPoint().getName()));
            }
            PushEventDispatcher.sendPushEvents(context, 2, pushTargets);
        }
    }

    /**
     * Get scan timeout
     */
    private long getScanTimeout(Context context) {
        // Returns the scan duration setting. startGpsListening uses the same setting for the GPS
        // request.
        return MeshSettingsStore.getScanDuration(context);
    }

    /**
     * Returns Exception Class.
     * @return Exception class
     */
    private Class<? extends GeofencingException> getExceptionClass() {
        return exceptionClass;
    }

    /**
     * Return request code
     */
    private int getRequestCode() {
        // Fixed request code with the value 8.
        return 8;
    }

    /**
     * Return if Bluetooth is available
     */
    private boolean isBluetoothEnabled(Context context) {

        // getDefaultAdapter returns null on a device without Bluetooth, so that case counts as
        // disabled rather than throwing.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Handles a location update while monitoring.
     */
    void handleLocationUpdate(Context context, Intent intent, int ownSequenceId, LogEntry logEntry, BleMeshPreferences mPrefs, LocationPendingIntents locationPendingIntents, BleMeshStoreTask storeTask) {
        logEntry.setTag("location");
        logEntry.setTitle("位置情報更新");
        // Checks the saved preferences, not a MonitorState, so a location update that arrives
        // after stopMonitoring reset the status is only logged.
        if (!mPrefs.isMonitoring()) {
            logEntry.setMessage("既にモニタリングが停止されているためキャンセルされました");
            EventLogger.log(context, logEntry);
            return;
        }
        if (LocationResult.hasResult(intent)) {
            LocationResult result = LocationResult.extractResult(intent);
            // A result with a location marks the background scan status as running and starts the
            // fetch service. In that case no message is set before logging.
            if (result.getLastLocation() != null) {
                BleScanStatusStore scanStatusStore = new BleScanStatusStore(context);
                scanStatusStore.setBackgroundStatus(MonitorStatus.RUNNING);
                BackgroundBleFetchScheduler.startFetchService(context);
            } else {
                logEntry.setMessage("位置情報が取得できませんでした");
            }
        } else {
            logEntry.setMessage("位置情報が取得できませんでした");
        }
        EventLogger.log(context, logEntry);
    }

    /**
     * Starts monitoring: clears stored states, starts GPS and scanning.
     */
    void startMonitoring(Context context, Intent intent, int ownSequenceId, MonitorState state, LogEntry logEntry, LocationPendingIntents pendingIntents, BleMeshStoreTask storeTask) {
        logEntry.setTag("start");
        logEntry.setTitle("モニタリング開始");
        storeTask.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession db) {
                // Clearing first means states left over from an earlier session cannot produce
                // exit events or suppress enter events in this one.
                db.getPointStates().clear();
                return null;
            }
        });
        // The boolean result is ignored. Without fine location permission, monitoring still
        // starts, with BLE scanning only.
        startGpsListening(context, pendingIntents);

        // The status is set before startScanning, which returns early unless state.isMonitoring()
        // is true. The scan state starts as idle.
        state.setStatus(MonitorStatus.RUNNING);
        state.setScanState(ScanState.IDLE);
        logEntry.setMessage("モニタリングを開始しました");
        EventLogger.log(context, logEntry);
        startScanning(context, logEntry, ownSequenceId, state, pendingIntents);
    }

    void dispatchScanIntent(Context context, Intent intent, LogEntry logEntry, int ownSequenceId) {
        ScanIntentDispatcher.dispatch(context, intent, ownSequenceId, logEntry);
    }

    /**
     * Handles the result delivered by the BLE scan service.
     */
    void handleScanResult(Context context, Intent intent, LogEntry logEntry, int ownSequenceId, MonitorState state, LocationPendingIntents pendingIntents, BleMeshStoreTask storeTask) {
        logEntry.setTag("scan_result");
        logEntry.setTitle("スキャン結果受け取り");

        PushStateStore stateStore = new PushStateStore(context);
        // A push state of 2 cancels processing, and the log message marks it as the background
        // case. Stored states are left untouched.
        if (stateStore.getState() == 2) {
            logEntry.setMessage("バックグラウンドのため、キャンセルされました");
            EventLogger.log(context, logEntry);
            return;
        }

        if (!state.isMonitoring()) {
            logEntry.setMessage("モニタリングが停止しているため、キャンセルされました");
            EventLogger.log(context, logEntry);
            return;
        }

        // Marks that no scan is in progress and clears its start time before the result is
        // processed.
        state.setScanState(ScanState.IDLE);
        state.setScanStartTime(-1L);

        ArrayList<BleGenreSettings> bleGenreSettings = null;
        byte[] data = intent.getByteArrayExtra("com.zalrotix.core.geofencing.ble.scanner.BleScanService.extra.SCAN_RESULT");
        if (data != null) {
            // The payload is a marshalled parcel of BleGenreSettings and is rebuilt with that
            // class's loader.
            bleGenreSettings = ParcelUtil.unmarshall(data, BleGenreSettings.class.getClassLoader());
        }

        if (bleGenreSettings != null) {
            if (bleGenreSettings.isEmpty()) {
                logEntry.setMessage("スキャン件数 0件");
            } else {
                logEntry.setMessage("スキャン件数 " + bleGenreSettings.size() + "件");
            }
        } else {
            // A missing payload becomes an empty list, so processing still runs and every stored
            // point counts as missed for this scan.
            bleGenreSettings = new ArrayList<>();
            Exception e = null;
            try {
                // An extra that is Serializable but not an Exception leaves e null, and the error
                // below is reported as INTERNAL_ERROR.
                e = (Exception) intent.getSerializableExtra("exception");
            } catch (ClassCastException ce) {
                // ignore
            }

            final ErrorCode errorCode;
            // SecurityException maps to PERMISSION_DENIED and IllegalStateException to
            // SENSOR_DISABLED. Any other exception, and a missing one, maps to INTERNAL_ERROR.
            if (e instanceof SecurityException) {
                errorCode = ErrorCode.PERMISSION_DENIED;
            } else if (e instanceof IllegalStateException) {
                errorCode = ErrorCode.SENSOR_DISABLED;
            } else {
                errorCode = ErrorCode.INTERNAL_ERROR;
            }
            ScanIntentDispatcher.dispatchError(
                pendingIntents.getEventIntent(),
                context,
                ownSequenceId,
                1,
                errorCode,
                e != null ? e.getMessage() : null,
                exceptionClass);
            logEntry.setMessage("スキャン結果が取得できませんでした");
        }
        EventLogger.log(context, logEntry);
        processScanResults(context, bleGenreSettings, ownSequenceId, pendingIntents, new BleMeshComponentFactory().createStoreTask(context));
    }

    protected void stopScanning(Context context, LogEntry logEntry) {
        logEntry.setTag("scan");
        logEntry.setTitle("スキャン停止");
        // Unregistering by receiver class targets the same receiver used for both the BLE and GPS
        // registrations.
        SensorManagerProvider.createSensorManager(context).unregister(getReceiverClass());
        logEntry.setMessage("スキャン処理を停止しました");
        EventLogger.log(context, logEntry);
    }

    /**
     * Requests BLE scanning with an interval of at least 10 seconds.
     */
    protected void startScanning(Context context, LogEntry logEntry, int requestCode, MonitorState state, LocationPendingIntents pendingIntents) {
        logEntry.setTag("scan");
        logEntry.setTitle("スキャン開始");
        // When monitoring is off, this returns after setting the message and does not log.
        if (!state.isMonitoring()) {
            logEntry.setMessage("モニタリングが停止されているため、スキャン処理をキャンセルしました");
            return;
        }
        long scanDuration = getScanDuration(context);
        // Example: a setting of 5000 registers with 10000, while 30000 is passed through
        // unchanged.
        long interval = Math.max(10000, scanDuration);
        SensorManagerProvider.createSensorManager(context).register(new SensorRequest(interval), SensorType.BLE, getReceiverClass());
        logEntry.setMessage("スキャン処理を開始しました");
        EventLogger.log(context, logEntry);
    }

    /**
     * Stops monitoring and reports all remaining points as exited.
     */
    void stopMonitoring(Context context, LogEntry logEntry, BleMeshPreferences mPrefs, int requestCode, LocationPendingIntents locationPendingIntents, BleMeshStoreTask storeTask) {
        logEntry.setTag("stop");
        logEntry.setTitle("モニタリング停止");
        String logMsg;
        if (mPrefs.isMonitoring()) {

            // Reads and clears every stored point state. Each point still tracked is reported with
            // exit code 2, with an extra true flag on this call only.
            List<PointEvent> pointEvents = getPointEvents(storeTask);
            if (!pointEvents.isEmpty()) {
                List<PushEventDispatcher.PushTarget> pushTargets = new ArrayList<>();
                for (PointEvent pointEvent : pointEvents) {
                    pushTargets.add(new PushEventDispatcher.PushTarget(pointEvent.getPoint().getId(), pointEvent.getPoint().getName()));
                }
                PushEventDispatcher.sendPushEvents(context, 2, pushTargets, true);
            }

            // Cancels the location PendingIntent when one exists.
            PendingIntent reportIntent = locationPendingIntents.getLocation();
            if (reportIntent != null) {
                reportIntent.cancel();
            }
            unregisterReceiver(context, locationPendingIntents);
            stopScanning(context, logEntry);
            logMsg = "モニタリングを停止しました";
        } else {
            logMsg = "既にモニタリングが停止されています";
        }
        logEntry.setMessage(logMsg);
        // These status resets and the final log run whether or not monitoring was active, so the
        // stored status always ends as IDLE.
        BleScanStatusStore scanStatusStore = new BleScanStatusStore(context);
        scanStatusStore.setBackgroundStatus(MonitorStatus.IDLE);
        BackgroundBleFetchScheduler.checkSdkVersion(context);
        mPrefs.setStatus(MonitorStatus.IDLE);
        EventLogger.log(context, logEntry);
    }

    /**
     * Requests GPS updates if fine location permission is granted.
     */
    protected boolean startGpsListening(Context context, LocationPendingIntents pendingIntents) {
        // Registers the GPS sensor only when fine location permission is granted. The return value
        // tells whether a request was made.
        if (PermissionChecker.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            SensorManagerProvider.createSensorManager(context).register(new SensorRequest(MeshSettingsStore.getScanDuration(context)), SensorType.GPS, getReceiverClass());
            return true;
        } else {
            return false;
        }
    }

    protected void unregisterReceiver(Context context, LocationPendingIntents pendingIntents) {
        // Same unregister call as stopScanning. stopMonitoring runs both, one after the other.
        SensorManagerProvider.createSensorManager(context).unregister(getReceiverClass());
    }
}
