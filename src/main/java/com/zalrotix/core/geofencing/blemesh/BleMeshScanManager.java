/*
 * Runs BLE beacon geofence monitoring. The start and stop callbacks check Bluetooth and location
 * prerequisites, store settings, register GPS and BLE sensor requests and a background job, and
 * notify ServiceLoader listeners. Each scan arrives through onScanResult, is matched against
 * stored beacon points by UUID, major and minor, and is passed to detectInOut. detectInOut updates
 * per-point detection counters kept in the session store and turns them into ENTER, RANGE and EXIT
 * events. Events go back to the client through the handler's callback PendingIntent, and ENTER and
 * EXIT events are also saved as log events. onStartCallback clears old point states and stores the
 * intervals that startScan and startGpsScan later read back.
 */
package com.zalrotix.core.geofencing.blemesh;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.BeaconPoint;
import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.IBeaconPoint;
import com.zalrotix.api.client.IBeaconMeshGeofencingException;
import com.zalrotix.api.internal.beacon.BeaconEvent;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.event.ResultPayload;
import com.zalrotix.api.internal.state.ScanState;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.data.PointState;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.log.EventStoreProvider;
import com.zalrotix.api.internal.log.GeofenceLogEvent;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.point.PointRepository;
import com.zalrotix.api.internal.point.PointStore;
import com.zalrotix.api.internal.service.BleGeofenceListener;
import com.zalrotix.api.internal.point.StoredPoint;
import com.zalrotix.api.internal.event.PointEvent;
import com.zalrotix.api.internal.event.PointEventFactory;
import com.zalrotix.api.internal.sighting.BeaconPair;
import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.api.internal.util.JobSchedulerUtil;
import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.util.IntUtil;
import com.zalrotix.api.internal.util.ParcelUtil;
import com.zalrotix.api.internal.util.ScanIntentDispatcher;
import com.zalrotix.core.geofencing.ble.BleGenreSettings;
import com.zalrotix.core.geofencing.sensor.SensorManagerProvider;
import com.zalrotix.core.geofencing.sensor.SensorRequest;
import com.zalrotix.core.geofencing.sensor.SensorType;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanStatusStore;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanner;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScannerFactory;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

class BleMeshScanManager {

    /**
     * Returns the median of the given values, or 0 for null. The array is sorted in place, so the
     * caller's array is reordered. For an even length the two middle values are averaged with
     * integer division: [-80, -70, -60, -50] gives center 2 and (-70 + -60) / 2 = -65. An odd
     * length such as [-90, -75, -60] returns the middle value -75.
     */
    private int median(int[] rssis) {
        int rssi = 0;
        if (rssis != null) {
            Arrays.sort(rssis);
            int center = rssis.length / 2;
            if (rssis.length % 2 == 0) {
                rssi = (rssis[center - 1] + rssis[center]) / 2;
            } else {
                rssi = rssis[center];
            }
        }
        return rssi;

    }

    /**
     * Reads the scan interval from MeshSettingsStore. onStartCallback either stores it there from
     * the start settings or resets the store.
     */
    private long getScanInterval(final Context context) {
        return MeshSettingsStore.getScanInterval(context);
    }

    /**
     * Builds a fresh state row for a point that has no stored state. detectCount and inside start
     * at 0, so the increment in detectInOut lifts the count to 1 and the point enters on its first
     * sighting. pointType is 1 for an IBeaconPoint and 0 for any other BeaconPoint.
     */
    private PointState createRecord(final BeaconPoint beaconPoint) {

        PointState record = new PointState();

        record.pointId = beaconPoint.getId();

        if (beaconPoint instanceof IBeaconPoint) {
            record.pointType = 1;
        } else {
            record.pointType = 0;
        }

        record.detectCount = 0;
        record.inside = 0;

        return record;
    }

    /**
     * The same receiver class is used for GPS and BLE sensor registration and for unregistration
     * in stopScan and unregisterReceiver.
     */
    private Class<? extends BroadcastReceiver> getReceiverClass() {
        return BleMeshHandler_Receiver.class;
    }

    /**
     * Turns raw scan results into (point, sighting) pairs. Only settings that are a
     * BeaconRegionEvent are looked up, and all others are dropped. One sighting yields several
     * pairs when more than one stored point shares its UUID, major and minor. A sighting that
     * matches no point yields none.
     */
    private List<BeaconPair> matchScanResults(ArrayList<BleGenreSettings> scanResults, PointRepository pointRepository) {
        List<BeaconPair> matchedScanResults = new ArrayList<>();

        for (BleGenreSettings scanResult : scanResults) {
            final BeaconEvent beaconEvent = scanResult.getSettings();
            if (beaconEvent instanceof BeaconRegionEvent) {
                final BeaconRegionEvent beaconRegionEvent = (BeaconRegionEvent) beaconEvent;
                final List<StoredPoint> points = pointRepository.findByBeaconRegion(
                        beaconRegionEvent.getUuid(),
                        beaconRegionEvent.getMajor(),
                        beaconRegionEvent.getMinor()
                );
                for (StoredPoint point : points) {
                    matchedScanResults.add(new BeaconPair(point.getBeaconPoint(), scanResult));
                }
            }
        }

        return matchedScanResults;
    }

    /**
     * Resolves state rows to beacon points with one repository query over their ids. The result
     * holds only the points the repository returns. A state whose id has no stored point therefore
     * yields no entry, and callers build no event for it.
     */
    private List<BeaconPoint> toBeaconPoints(final List<PointState> pointStates, final PointRepository pointRepository) {
        List<Long> pointIds = new ArrayList<>();
        for (PointState pointState : pointStates) {
            pointIds.add(pointState.pointId);
        }

        List<StoredPoint> storedPoints = pointRepository.findByPointIds(pointIds);
        List<BeaconPoint> beaconPoints = new ArrayList<>();

        for (StoredPoint storedPoint : storedPoints) {
            beaconPoints.add(storedPoint.getBeaconPoint());
        }

        return beaconPoints;
    }


    private Class<? extends GeofencingException> getExceptionClass() {
        return exceptionClass;
    }

    /**
     * Handed to ScanIntentDispatcher.dispatchError, so errors reported from this manager carry the
     * mesh-specific exception type.
     */
    private static final Class<? extends GeofencingException> exceptionClass =
            IBeaconMeshGeofencingException.class;

    private int getMaxRecordCount() {
        return 8;
    }

    /**
     * Returns false both when the device has no Bluetooth adapter and when the adapter is switched
     * off.
     */
    private boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();

    }

    /**
     * Delivers one batch of events of a single type and, for ENTER and EXIT, records them. An
     * empty list does nothing, so callers may pass empty batches. The monitoringId is used as the
     * PendingIntent request code, and the events travel as a marshalled ResultPayload in a byte
     * array extra. A cancelled PendingIntent is only logged; the log events and listener calls
     * below still run. RANGE batches are delivered but are never logged or passed to listeners.
     */
    private void sendEvent(final PendingIntent pendingIntent, final Context context, final int monitoringId, GeofencingResult.EventType eventType, ArrayList<PointEvent> result, boolean forceExit) {
        if (result.size() > 0) {


            try {
                final Intent intent = new Intent();
                byte[] payload = ParcelUtil.marshall(
                        new ResultPayload(eventType, result, PointEvent.class)
                );
                intent.putExtra("com.zalrotix.api.EXTRA_GEOFENCING_RESULT", payload);
                pendingIntent.send(context, monitoringId, intent);
            } catch (PendingIntent.CanceledException e) {
                LogEntry logEntry = new LogEntry();
                logEntry.setTitle("エラー");
                logEntry.setTag("sendEvent");
                logEntry.setLevel(1);
                String msg = "1 pendingIntent送信時のエラー：" + e;
                logEntry.setMessage(msg);
                EventLogger.log(context, logEntry);
            }

            // 送信する配信結果に変更がある場合のみログ送信
            if (eventType == GeofencingResult.EventType.ENTER || eventType == GeofencingResult.EventType.EXIT) {

                // Collects the id of every point in the batch for the listener call after the
                // loop.
                List<Long> pointIds = new ArrayList<>();

                // ログを保存する
                for (PointEvent event : result) {
                    GeoPoint point = event.getPoint();

                    pointIds.add(point.getId());

                    GeofenceLogEvent eventLog = new GeofenceLogEvent();
                    eventLog.setPointId(point.getId());
                    eventLog.setClientId(GeofencingSdk.getInstance().getClientId());
                    eventLog.setTimestamp(event.getTimestamp());
                    eventLog.setScanIds(event.getIds());

                    if (eventType == GeofencingResult.EventType.ENTER) {
                        // For an enter, the logged RSSI is the median of the event's values, and
                        // median sorts that array in place.
                        eventLog.setRssi(median(event.getRssis()));
                        eventLog.setEventKind(GeofenceLogEvent.GeofenceEventKind.GEOFENCE_ENTER);
                    } else {
                        eventLog.setExitTime(event.getExitTime());
                        eventLog.setEventKind(GeofenceLogEvent.GeofenceEventKind.GEOFENCE_EXIT);
                        // forceExit is true only when called from onStopCallback, where stopping
                        // closes every stored point. It is false for the normal exits sent by
                        // detectInOut.
                        if (forceExit) {
                            eventLog.setExitReason(GeofenceLogEvent.ExitReason.MONITRING_EXIT_FORCE);
                        } else {
                            eventLog.setExitReason(GeofenceLogEvent.ExitReason.MONITORING_EXIT_NORMAL);
                        }
                    }

                    EventStoreProvider.getInstance(context).getEventStore().save(eventLog);
                }

                if (!pointIds.isEmpty()) {
                    // ServiceLoader.load builds a new loader on each call, so listener instances
                    // are created afresh for every batch.
                    Iterator<BleGeofenceListener> it =
                            ServiceLoader.load(BleGeofenceListener.class).iterator();
                    while (it.hasNext()) {
                        BleGeofenceListener monitoringListener = it.next();
                        monitoringListener.fetchGeofences(context, pointIds, eventType.getId(), forceExit);
                    }
                }
            }
        }
    }


    /**
     * Applies one scan's sightings to the stored per-point states and emits the resulting events.
     * Matched points have their counter raised and produce an enter or a range event. Stored
     * points missing from this scan have their counter lowered and may exit or be dropped. States
     * are saved and deleted in one transaction before any event is sent.
     */
    private void detectInOut(final Context context, ArrayList<BleGenreSettings> settings, int monitoringId, final BleMeshHandler meshHandler, final BleMeshCacheTask scanCache) {

        // changePoint is the counter value at which an inside point exits. If IntUtil.toInt yields
        // 3, changePoint is -2. An inside point held at detectCount 1 then goes 1, 0, -1, -2 over
        // three scans without a sighting, and it exits on the third because -2 is not greater than
        // -2.
        final int changePoint = 1 - IntUtil.toInt(MeshSettingsStore.getScanInterval(context));
        List<BeaconPair> beaconPairs =
                scanCache.withDatabase(new TaskRunner.DbTransaction<List<BeaconPair>, PointStore>() {
                    @Override
                    public List<BeaconPair> execute(PointStore result) {
                        return matchScanResults(settings, result.getPointRepository());
                    }
                });

        final List<PointState> pointStates = scanCache.withSession(new TaskRunner.DbTransaction<List<PointState>, DbSession>() {
            @Override
            public List<PointState> execute(DbSession result) {
                return result.getPointStates().getAll();
            }
        });

        final List<PointState> pointStatesToSave = new ArrayList<>();


        final ArrayList<PointEvent> enterEvents = new ArrayList<>();
        final ArrayList<PointEvent> exitEvents = new ArrayList<>();
        final ArrayList<PointEvent> rangeEvents = new ArrayList<>();

        // One timestamp is shared by all ENTER, RANGE and EXIT events of this scan; the enterTime
        // stored below is read from the clock separately.
        long now = new Date().getTime();

        for (final BeaconPair scanResult : beaconPairs) {
            PointState state = null;
            // Linear search over the loaded states. A point with no stored row gets a new record
            // that is not added to pointStates, so the missed-point pass below never sees it.
            for (PointState pointState : pointStates) {
                if (pointState.pointId == scanResult.beaconPoint.getId()) {
                    state = pointState;
                    break;
                }
            }

            if (state == null) {
                state = createRecord(scanResult.beaconPoint);
            }

            state.detectCount++;

            // A point not yet inside enters once its counter reaches 1, which for a new record is
            // its first sighting. The RSSI and enter time are kept in the state so that the later
            // EXIT event can report them.
            if (state.detectCount >= 1 && state.inside == 0) {
                // IN
                state.inside = 1;
                state.enterTime = new Date().getTime();
                state.rssi = median(scanResult.bleDevice.getIds());
                enterEvents.add(PointEventFactory.create(scanResult.beaconPoint, scanResult.bleDevice.getSettings(), scanResult.bleDevice.getIds(), now, -1, state.rssi));


            } else if (state.inside == 1) {
                // Resetting to 1 on every sighting means an inside point always counts down to
                // changePoint from the same value, however long it has been seen.
                state.detectCount = 1; // 既にINの場合は常に1で維持する
                // RANGE events pass -1 as the enter time, as ENTER does, and Integer.MIN_VALUE as
                // the RSSI.
                rangeEvents.add(PointEventFactory.create(scanResult.beaconPoint, scanResult.bleDevice.getSettings(), scanResult.bleDevice.getIds(), now, -1, Integer.MIN_VALUE));
            }

            // A point matched by more than one sighting in this scan adds its state here once per
            // pair.
            pointStatesToSave.add(state);
        }


        final List<PointState> pointStatesToDelete = new ArrayList<>();
        final List<PointState> exitPoints = new ArrayList<>();

        // Second pass: every loaded state whose point was not in this scan loses one from its
        // counter.
        for (PointState state : pointStates) {

            boolean isNotFound = true;
            for (BeaconPair scanResult : beaconPairs) {

                if (scanResult.beaconPoint.getId() == state.pointId) {
                    isNotFound = false;
                    break;
                }
            }

            if (isNotFound) {
                state.detectCount--;

                if (state.inside == 1) {
                    // IN状態でdetectCountがchangePoint以下になったらOUTとする
                    if (state.detectCount > changePoint) {
                        pointStatesToSave.add(state);
                    } else {
                        // OUT
                        pointStatesToDelete.add(state);
                        // Exiting states are deleted, so the next sighting of the point creates a
                        // new record and enters again.
                        exitPoints.add(state);
                    }
                } else {
                    // A point that is not inside is kept while its counter is 0 or more. It is
                    // deleted once the counter drops below 0, with no EXIT because it never
                    // entered.
                    if (state.detectCount >= 0) {
                        pointStatesToSave.add(state);
                    } else {
                        pointStatesToDelete.add(state);
                    }
                }
            }
        }


        if (exitPoints.size() > 0) {

            final List<PointState> finalExitPoints = exitPoints;
            // Resolved to BeaconPoint because PointEventFactory takes the point itself, not just
            // its id.
            List<BeaconPoint> points = scanCache.withDatabase(new TaskRunner.DbTransaction<List<BeaconPoint>, PointStore>() {
                @Override
                public List<BeaconPoint> execute(PointStore result) {
                    return toBeaconPoints(finalExitPoints, result.getPointRepository());
                }
            });

            for(BeaconPoint point: points) {
                final long pointId = point.getId();
                long enterTime = 0;
                int forceRssi = Integer.MIN_VALUE;

                // 進入時刻とRSSIを取得するためにループで照合
                for (PointState pointState : exitPoints) {
                    if (pointState.pointId == pointId) {
                        enterTime = pointState.enterTime;
                        forceRssi = pointState.rssi;
                        break;
                    }
                }

                // Exit events carry null settings and ids, plus the enter time and RSSI saved at
                // entry. A point with no matching state would keep 0 and Integer.MIN_VALUE.
                exitEvents.add(PointEventFactory.create(point, null, null, now, enterTime, forceRssi));
            }
        }


        scanCache.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession result) {
                // Saving and deleting run in one transaction. setTransactionSuccessful is reached
                // only if both calls return normally, and endTransaction runs in finally either
                // way.
                result.beginTransaction();
                try {
                    result.getPointStates().save(pointStatesToSave);
                    result.getPointStates().delete(pointStatesToDelete);
                    result.setTransactionSuccessful();
                } finally {
                    result.endTransaction();
                }
                return null;
            }
        });


        // Without a callback intent nothing is delivered, but the state changes above are already
        // stored. These ENTER and EXIT transitions are therefore not produced again on the next
        // scan.
        final PendingIntent pendingIntent = meshHandler.getCallbackIntent();
        if (pendingIntent != null) {

            // Sent in ENTER, RANGE, EXIT order as separate intents; sendEvent skips the empty
            // lists.
            sendEvent(pendingIntent, context, monitoringId, GeofencingResult.EventType.ENTER, enterEvents, false);
            sendEvent(pendingIntent, context, monitoringId, GeofencingResult.EventType.RANGE, rangeEvents, false);
            sendEvent(pendingIntent, context, monitoringId, GeofencingResult.EventType.EXIT, exitEvents, false);

        } else {
            LogEntry logEntry = new LogEntry();
            logEntry.setTitle("エラー");
            logEntry.setTag("detectInOut");
            logEntry.setLevel(1);
            String msg = "pendingIntentが見つかりません。";
            logEntry.setMessage(msg);
            EventLogger.log(context, logEntry);
        }
    }


    /**
     * Reacts to a location fix from the GPS registration by marking background scanning RUNNING
     * and starting a background fetch. Nothing is started if monitoring is stopped or the intent
     * carries no last location. In every case the entry is logged once at the end, and on success
     * no message is set on it.
     */
    void onLocationUpdate(Context context, Intent intent, int monitoringId, LogEntry logEntry, LocationMonitorState state, BleMeshHandler meshHandler, BleMeshCacheTask scanCache) {

        logEntry.setTag("location");
        logEntry.setTitle("位置情報更新");


        if (!state.isMonitoring()) {
            logEntry.setMessage("既にモニタリングが停止されているためキャンセルされました");
        } else {
            if (LocationResult.hasResult(intent) && LocationResult.extractResult(intent).getLastLocation() != null) {


                final BleScanStatusStore bleScanStatusStore = new BleScanStatusStore(context);
                bleScanStatusStore.setBackgroundStatus(MonitorStatus.RUNNING);
                BackgroundFetchScheduler.startFetch(context);

            } else {
                logEntry.setMessage("位置情報が取得できませんでした");
            }
        }
        EventLogger.log(context, logEntry);
    }

    /**
     * Checks preconditions in a fixed order and stops at the first failure, recording the matching
     * ErrorCode on the state. The order is: already running, no adapter, missing Bluetooth
     * permissions, Bluetooth off, no location permission, no fine location, no start intent, then
     * a job id already in use. Only after all of these pass does it start the alarm, clear point
     * states, store settings, register GPS and the background job, mark RUNNING and begin BLE
     * scanning.
     */
    void onStartCallback(final Context context, Intent intent, int monitoringId, MonitorState state, LogEntry logEntry, BleMeshHandler meshHandler, final BleMeshCacheTask scanCache) {

        logEntry.setTag("start");
        logEntry.setTitle("モニタリング開始");

        // Both conditions must hold to reject the call. If the state says monitoring but the
        // handler is not started, start proceeds and registers everything again.
        if (state.isMonitoring() && meshHandler.isStarted()) {
            logEntry.setMessage("既にモニタリングが開始されています");
            state.setError(ErrorCode.ALREADY_STARTED);
            return;
        }

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            state.setError(ErrorCode.NOT_SUPPORTED);
            return;
        }

        if (!PermissionChecker.hasPermission(context, Manifest.permission.BLUETOOTH) || !PermissionChecker.hasPermission(context, Manifest.permission.BLUETOOTH_ADMIN)) {
            state.setError(ErrorCode.PERMISSION_DENIED,
                    "必要なパーミッションが足りません : "
                            + Manifest.permission.BLUETOOTH
                            + " and "
                            + Manifest.permission.BLUETOOTH_ADMIN);
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            state.setError(ErrorCode.SENSOR_DISABLED);
            return;
        }

        // Coarse or fine location passes this check, but the next check still requires fine
        // location, which startGpsScan needs.
        if (!PermissionChecker.hasLocationPermission(context)) {
            state.setError(ErrorCode.PERMISSION_DENIED,
                    "Need ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to get scan results");
            return;
        }

        if (!PermissionChecker.hasPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)) {
            logEntry.setMessage("パーミッションがないため、キャンセルされました");
            EventLogger.log(context, logEntry);
            state.setError(ErrorCode.PERMISSION_DENIED);
            return;
        }




        final PendingIntent startIntent = meshHandler.getStartIntent();
        if (startIntent == null) {

            logEntry.setMessage("callback が設定されていないため開始することができません");
            EventLogger.log(context, logEntry);
            state.setError(ErrorCode.INTERNAL_ERROR);
            return;
        }

        // Settings may be absent. In that case the job id check is skipped and the stored settings
        // are reset below.
        MeshSettings meshSettings = intent.getParcelableExtra("settings");

        if (meshSettings != null && JobSchedulerUtil.isJobIdInUse(context, meshSettings.jobId, BackgroundFetchScheduler.getJobServiceClass())) {
            logEntry.setMessage("このJobIdは使用中です:" + meshSettings.jobId);
            EventLogger.log(context, logEntry);
            state.setError(ErrorCode.ILLEGAL_STATE, "このJobIdは使用中です:" + meshSettings.jobId);
            return;
        }

        AlarmIntentHelper.start(context, startIntent);

        // クリア ( モニタリング開始時 )
        scanCache.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession result) {
                // Clearing here means no point is inside at the start of a session, so the first
                // sighting of each point yields an ENTER.
                result.getPointStates().clear();
                return null;
            }
        });


        // Settings must be stored before startGpsScan and startScan run, because those methods
        // read the scan duration and interval back from MeshSettingsStore.
        if(meshSettings != null) {

            MeshSettingsStore.setLocationRequestInterval(context, meshSettings.locationRequestInterval);
            MeshSettingsStore.setCacheExpirationDuration(context, meshSettings.cacheExpirationDuration);
            MeshSettingsStore.setMaxCacheCount(context, meshSettings.maxCacheCount);
            MeshSettingsStore.setJobId(context, meshSettings.jobId);
            MeshSettingsStore.setScanInterval(context, meshSettings.scanInterval);

        }else {
            MeshSettingsStore.resetSettings(context);
        }


        // If this call or scheduleJob fails, the method returns with the error set, the status is
        // not set to RUNNING and no BLE scan is registered.
        if(!startGpsScan(context, meshHandler)) {
            state.setError(ErrorCode.PERMISSION_DENIED, "必要なパーミッションが足りません。 Client must have ACCESS_FINE_LOCATION permission.");
            return;
        }

        if(!BackgroundFetchScheduler.scheduleJob(context)) {
            state.setError(ErrorCode.INTERNAL_ERROR, "JobSchedulerが登録できませんでした。");
            return;
        }

        state.setStatus(MonitorStatus.RUNNING);
        state.setScanState(ScanState.IDLE);

        logEntry.setMessage("モニタリングを開始しました");
        EventLogger.log(context, logEntry);


        // Listeners are told only after the status is RUNNING and before the first BLE
        // registration.
        Iterator<BleGeofenceListener> it = ServiceLoader.load(BleGeofenceListener.class).iterator();
        while(it.hasNext()) {
            BleGeofenceListener monitoringListener = it.next();
            monitoringListener.startMesh(context);
        }




        startScan(context, logEntry, monitoringId, state, meshHandler);
    }

    /**
     * When monitoring, it emits forced EXIT events for every stored point state, clears the
     * states, cancels the stop intent and unregisters sensors. Whether or not monitoring was
     * active, it then marks background and location status IDLE, cancels the background fetch and
     * the alarm, and calls stopMesh on listeners. A repeated stop therefore repeats that cleanup.
     */
    void onStopCallback(Context context, LogEntry logEntry, LocationMonitorState locationState, int monitoringId, BleMeshHandler meshHandler, final BleMeshCacheTask scanCache) {
        logEntry.setTag("stop");
        logEntry.setTitle("モニタリング停止");

        String msg;
        if (locationState.isMonitoring()) {


            // 進入中のポイントに対してエグジットを発行する
            final List<PointState> pointStates = scanCache.withSession(new TaskRunner.DbTransaction<List<PointState>, DbSession>() {
                @Override
                public List<PointState> execute(DbSession result) {
                    // Reading and clearing happen in the same session call, so the list returned
                    // is what was stored just before the clear.
                    List<PointState> states = result.getPointStates().getAll();
                    result.getPointStates().clear();
                    return states;
                }
            });

            List<BeaconPoint> points = scanCache.withDatabase(new TaskRunner.DbTransaction<List<BeaconPoint>, PointStore>() {
                @Override
                public List<BeaconPoint> execute(PointStore result) {
                    return toBeaconPoints(pointStates, result.getPointRepository());
                }
            });

            ArrayList<PointEvent> exitEvents = new ArrayList<>();
            long now = new Date().getTime();
            // Every stored state becomes an EXIT, including any not marked inside. States whose
            // point no longer resolves get no event.
            for(BeaconPoint point: points) {
                final long pointId = point.getId();
                int forceRssi = Integer.MIN_VALUE;
                long enterTime = 0;

                // 進入時刻とRSSIを取得するためにループで照合
                for (PointState pointState : pointStates) {
                    if (pointState.pointId == pointId) {
                        forceRssi = pointState.rssi;
                        enterTime = pointState.enterTime;
                        break;
                    }
                }

                exitEvents.add(PointEventFactory.create(point, null, null, now, enterTime, forceRssi));
            }


            if (!exitEvents.isEmpty()) {
                final PendingIntent pendingIntent = meshHandler.getCallbackIntent();
                if (pendingIntent != null) {
                    // Passing true for forceExit tags the logged exits as forced.
                    sendEvent(pendingIntent, context, monitoringId, GeofencingResult.EventType.EXIT, exitEvents, true);
                } else {
                    LogEntry log = new LogEntry();
                    log.setTitle("エラー");
                    log.setTag("onStop");
                    log.setLevel(1);
                    String msgError = "pendingIntentが見つかりません。";
                    log.setMessage(msgError);
                    EventLogger.log(context, log);
                }
            }

            PendingIntent pendingIntent = meshHandler.getStopIntent();
            if (pendingIntent != null) {
                pendingIntent.cancel();
            }

            // unregisterReceiver and stopScan both unregister the same receiver class. stopScan
            // also logs logEntry with its own tag, title and message; the message is then
            // overwritten below and the entry is logged again.
            unregisterReceiver(context, meshHandler);

            stopScan(context, logEntry);

            msg = "モニタリングを停止しました";

        } else {
            msg = "既にモニタリングが停止されています";
        }

        logEntry.setMessage(msg);

        final BleScanStatusStore bleScanStatusStore = new BleScanStatusStore(context);
        bleScanStatusStore.setBackgroundStatus(MonitorStatus.IDLE);
        BackgroundFetchScheduler.cancelFetch(context);
        locationState.setStatus(MonitorStatus.IDLE);

        EventLogger.log(context, logEntry);

        final PendingIntent startIntent = meshHandler.getCallbackIntent();
        AlarmIntentHelper.cancel(context, startIntent);


        Iterator<BleGeofenceListener> it = ServiceLoader.load(BleGeofenceListener.class).iterator();
        while(it.hasNext()) {
            BleGeofenceListener monitoringListener = it.next();
            monitoringListener.stopMesh(context);
        }
    }

    /**
     * Registers a GPS sensor request using the stored scan duration. Without fine location
     * permission it registers nothing and returns false, which onStartCallback reports as
     * PERMISSION_DENIED.
     */
    protected boolean startGpsScan(final Context context, final BleMeshHandler meshHandler) {
        if(PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            SensorManagerProvider.createSensorManager(context).register(new SensorRequest(getScanDuration(context)), SensorType.GPS, getReceiverClass());
            return true;
        }else {
            return false;
        }
    }

    private long getScanDuration(Context context) {
        return MeshSettingsStore.getScanDuration(context);
    }

    /**
     * Starts a one-off BLE scan whose results come back through the handler's scan intent. If the
     * factory returns no scanner, a NOT_SUPPORTED error is dispatched to the callback intent. When
     * monitoring is stopped it returns early and does not log the entry.
     */
    void scanBle(Context context, LogEntry logEntry, int monitoringId, MonitorState state, BleMeshHandler meshHandler) {

        logEntry.setTag("scan");
        logEntry.setTitle("スキャン開始");

        if (!state.isMonitoring()) {
            logEntry.setMessage("モニタリングが停止されているため、スキャン処理をキャンセルしました");
            return;
        }

        BleScanner bleScanner = BleScannerFactory.create(context, state);
        PendingIntent scanIntent = meshHandler.createScanIntent(state);

        if(bleScanner != null) {
            bleScanner.startScan(context, scanIntent);
            logEntry.setMessage("スキャン処理を開始しました");
        }else {
            logEntry.setMessage("BLEスキャンを開始できません");
            ScanIntentDispatcher.dispatchError(meshHandler.getCallbackIntent(), context, monitoringId, 1, ErrorCode.NOT_SUPPORTED, null, getExceptionClass());
        }

        EventLogger.log(context, logEntry);

    }


    /**
     * Registers the periodic BLE sensor request rather than scanning directly. When monitoring is
     * stopped it returns without logging.
     */
    protected void startScan(Context context, LogEntry logEntry, int monitoringId, MonitorState state, final BleMeshHandler meshHandler) {

        logEntry.setTag("scan");
        logEntry.setTitle("スキャン開始");

        if (!state.isMonitoring()) {
            logEntry.setMessage("モニタリングが停止されているため、スキャン処理をキャンセルしました");
            return;
        }


        long interval = getScanInterval(context);
        // Clamps the interval to at least 10000: a stored 5000 becomes 10000, while 30000 is used
        // as is.
        long newInterval = Math.max(10000L, interval);
        SensorManagerProvider.createSensorManager(context).register(new SensorRequest(newInterval), SensorType.BLE, getReceiverClass());

        logEntry.setMessage("スキャン処理を開始しました");
        EventLogger.log(context, logEntry);

    }


    /**
     * Passes the intent and log entry straight to ScanIntentDispatcher.
     */
    void dispatchIntent(Context context, Intent intent, LogEntry logEntry, int monitoringId) {
        ScanIntentDispatcher.dispatch(context, intent, monitoringId, logEntry);
    }


    /**
     * Handles a finished scan. It resets the scan state to IDLE with a start time of -1, unpacks
     * the results and hands them to detectInOut. A missing result extra is treated as a scan
     * error, reported to the client, and then processed as an empty scan.
     */
    void onScanResult(Context context, Intent intent, LogEntry logEntry, int monitoringId, MonitorState state, BleMeshHandler meshHandler, BleMeshCacheTask scanCache) {

        logEntry.setTag("scan_result");
        logEntry.setTitle("スキャン結果受け取り");


        if (!state.isMonitoring()) {
            logEntry.setMessage("モニタリングが停止しているため、キャンセルされました");
        } else {

            state.setScanState(ScanState.IDLE);
            state.setScanStartTime(-1L);

            ArrayList<BleGenreSettings> results = null;
            byte[] bytes = intent.getByteArrayExtra("com.zalrotix.core.geofencing.ble.scanner.BleScanService.extra.SCAN_RESULT");
            if (bytes != null) {
                // Results arrive as a marshalled byte array. They are unmarshalled with
                // BleGenreSettings's class loader so the parcel can rebuild those objects.
                results = ParcelUtil.unmarshall(bytes, BleGenreSettings.class.getClassLoader());
            }

            if (results != null) {

                String msg;
                if (results.isEmpty()) {
                    msg = "スキャン件数 0件";
                } else {
                    msg = "スキャン件数 " + results.size() + "件";
                }

                logEntry.setMessage(msg);
            } else {

                // スキャンエラー上のエラー
                Exception exception = null;
                try {
                    // A value that is not an Exception raises ClassCastException, which is
                    // ignored. That leaves exception null and the error INTERNAL_ERROR.
                    exception = (Exception) intent.getSerializableExtra("exception");
                } catch (ClassCastException e) {
                }

                ErrorCode error;
                // SecurityException maps to PERMISSION_DENIED and IllegalStateException to
                // SENSOR_DISABLED. Anything else, including null, maps to INTERNAL_ERROR.
                if (exception instanceof SecurityException) {
                    error = ErrorCode.PERMISSION_DENIED;
                } else if (exception instanceof IllegalStateException) {
                    error = ErrorCode.SENSOR_DISABLED;
                } else {
                    error = ErrorCode.INTERNAL_ERROR;
                }

                ScanIntentDispatcher.dispatchError(meshHandler.getCallbackIntent(), context, monitoringId, 1, error, exception != null ? exception.getMessage() : null, getExceptionClass());
                logEntry.setMessage("スキャン結果が取得できませんでした");
                // Running detectInOut on an empty list treats a failed scan as one that saw
                // nothing. Every stored point loses one from its counter, and inside points may
                // exit.
                results = new ArrayList<>();
            }

            detectInOut(context, results, monitoringId, meshHandler, scanCache);
        }

        EventLogger.log(context, logEntry);
    }

    /**
     * Unregisters the sensor requests for the receiver class and logs the stop on the given entry,
     * overwriting its tag, title and message.
     */
    protected void stopScan(Context context, LogEntry logEntry) {
        logEntry.setTag("scan");
        logEntry.setTitle("スキャン停止");
        SensorManagerProvider.createSensorManager(context).unregister(getReceiverClass());
        logEntry.setMessage("スキャン処理を停止しました");
        EventLogger.log(context, logEntry);
    }

    /**
     * Makes the same unregister call as stopScan, without touching or logging an entry.
     */
    protected void unregisterReceiver(Context context, BleMeshHandler meshHandler) {
        SensorManagerProvider.createSensorManager(context).unregister(getReceiverClass());
    }


}
