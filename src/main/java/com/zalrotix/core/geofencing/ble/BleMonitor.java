/*
 * Runs BLE geofence monitoring as a set of entry points driven by incoming intents.
 * startMonitoring checks the adapter, permissions and callback intent, clears stored point states,
 * stores the interval, marks the state RUNNING and registers a BLE sensor request. Each scan
 * outcome reaches handleScanResult, which decodes the matched genre settings, or reports an error
 * and uses an empty list, and passes them to detectInOut. detectInOut matches sightings against
 * persisted PointState rows, decides enter, range and exit, saves the changed rows, and sends the
 * events through the handler's event PendingIntent. stopMonitoring emits forced exits for every
 * stored point, unregisters the scan and returns to IDLE; most steps return early when
 * monitorState is not monitoring.
 */
package com.zalrotix.core.geofencing.ble;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalrotix.api.BeaconPoint;
import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.IBeaconPoint;
import com.zalrotix.api.client.IBeaconGenreGeofencingException;
import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.event.ResultPayload;
import com.zalrotix.api.internal.state.ScanState;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.event.PointEvent;
import com.zalrotix.api.internal.event.PointEventFactory;
import com.zalrotix.api.internal.log.EventStoreProvider;
import com.zalrotix.api.internal.log.GeofenceLogEvent;
import com.zalrotix.api.internal.mapper.BeaconPointMapper;
import com.zalrotix.api.internal.sighting.BeaconPair;
import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.data.PointState;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.util.IntUtil;
import com.zalrotix.api.internal.util.ParcelUtil;
import com.zalrotix.api.internal.util.ScanIntentDispatcher;
import com.zalrotix.core.geofencing.ble.scanner.BleScanFactory;
import com.zalrotix.core.geofencing.sensor.SensorManagerProvider;
import com.zalrotix.core.geofencing.sensor.SensorRequest;
import com.zalrotix.core.geofencing.sensor.SensorType;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

class BleMonitor {

    /**
     * Exception type handed to both ScanIntentDispatcher.dispatchError calls, so every error this
     * monitor reports through the event intent is tagged with it.
     */
    private static final Class<? extends GeofencingException> exceptionClass = IBeaconGenreGeofencingException.class;

    /**
     * Returns the median of the array and sorts it in place first, so the caller's array order is
     * changed; a non-null array must hold at least one value, because with length 0 the even
     * branch reads index -1.
     */
    private int median(int[] numbers) {
        if (numbers != null) {
            Arrays.sort(numbers);
            int middle = numbers.length / 2;
            if (numbers.length % 2 == 0) {
                // An even length averages the two middle values with int division, which truncates
                // toward zero: {-72, -60} gives -66, and {-71, -60} gives -131 / 2 = -65.
                return (numbers[middle - 1] + numbers[middle]) / 2;
            } else {
                return numbers[middle];
            }
        }
        // A null array yields 0 instead of throwing.
        return 0;
    }

    /**
     * Builds a fresh PointState for a beacon seen with no stored state: pointType 1 for an
     * IBeaconPoint, 0 for any other BeaconPoint.
     */
    private PointState createBleRecord(final BeaconPoint beaconPoint) {
        PointState ds = new PointState();
        ds.pointId = beaconPoint.getId();
        if (beaconPoint instanceof IBeaconPoint) {
            ds.pointType = 1;
        } else {
            ds.pointType = 0;
        }
        // Both counters start at 0, so the increment in detectInOut lifts detectCount to 1 and the
        // point passes the enter test on its first sighting.
        ds.detectCount = 0;
        ds.inside = 0;
        return ds;
    }

    private Class<? extends BroadcastReceiver> receiverClass() {
        return BleGenreHandler_Receiver.class;
    }


    /**
     * Packs one event type's list into a ResultPayload and sends it through the given
     * PendingIntent; for ENTER and EXIT it also stores one GeofenceLogEvent per event, and
     * isForcedExit only changes the stored exit reason.
     */
    private void sendEvents(PendingIntent pendingIntent, Context context,
                            int requestCode, GeofencingResult.EventType eventType, ArrayList<PointEvent> events,
                            boolean isForcedExit) {
        // An empty list sends nothing and stores nothing, which lets detectInOut call this for all
        // three lists unconditionally.
        if (events.size() > 0) {
            Intent intent = new Intent();
            ResultPayload payload = new ResultPayload(eventType, events,
                    PointEvent.class);
            // The payload travels as marshalled bytes under the EXTRA_GEOFENCING_RESULT key, not
            // as a Parcelable extra.
            byte[] payloadBytes = ParcelUtil.marshall(payload);

            intent.putExtra("com.zalrotix.api.EXTRA_GEOFENCING_RESULT",
                    payloadBytes);

            try {
                pendingIntent.send(context, requestCode, intent);
            } catch (PendingIntent.CanceledException e) {
                LogEntry logEntry = new LogEntry();
                logEntry.setTitle("エラー");
                logEntry.setTag("sendEvent");
                logEntry.setLevel(1);
                logEntry.setMessage("1 pendingIntent送信時のエラー：" + e);
                EventLogger.log(context, logEntry);
            }

            // RANGE events are delivered but never written to the event store.
            if (eventType == GeofencingResult.EventType.ENTER || eventType == GeofencingResult.EventType.EXIT) {
                for (PointEvent event : events) {
                    GeoPoint point = event.getPoint();
                    GeofenceLogEvent eventLog = new GeofenceLogEvent();
                    eventLog.setPointId(point.getId());
                    eventLog.setClientId(GeofencingSdk.getInstance().getClientId());
                    eventLog.setTimestamp(event.getTimestamp());
                    eventLog.setEnterTime(event.getEnterTime());
                    if (eventType == GeofencingResult.EventType.ENTER) {
                        // Enter logs take the median of the event's getRssis() values.
                        eventLog.setRssi(median(event.getRssis()));
                        eventLog.setEventKind(GeofenceLogEvent.GeofenceEventKind.GEOFENCE_ENTER);
                    } else {
                        // Exit logs reuse the value kept at entry, because exit events are built
                        // with no ids or settings to take a fresh one from.
                        eventLog.setRssi(event.getEnterRssi());
                        eventLog.setEventKind(GeofenceLogEvent.GeofenceEventKind.GEOFENCE_EXIT);
                        // stopMonitoring passes true and detectInOut passes false, which separates
                        // forced exits from exits decided by missed scans.
                        if (isForcedExit) {
                            eventLog.setExitReason(GeofenceLogEvent.ExitReason.MONITRING_EXIT_FORCE);
                        } else {
                            eventLog.setExitReason(GeofenceLogEvent.ExitReason.MONITORING_EXIT_NORMAL);
                        }
                    }

                    EventStoreProvider.getInstance(context).getEventStore().save(eventLog);
                }
            }
        }
    }

    private void scheduleNextScan(final Context context, MonitorState monitorState, final BleMonitorConfig handler) {
        monitorState.setScanState(ScanState.IDLE);
        long interval = BleMonitoringSettings.getInterval(context);
        AlarmIntentHelper.schedule(context, interval, handler.getScanIntent());
    }

    private void scheduleRestart(final Context context, final BleMonitorConfig handler) {
        AlarmIntentHelper.schedule(context, TimeUnit.MINUTES.toMillis(5), handler.getRepairIntent());
    }

    /**
     * Makes the enter, range and exit decision for one scan: matches the scan's genre settings to
     * beacon points, updates each persisted PointState, saves and deletes the changed rows in one
     * transaction, then sends the events.
     */
    private void detectInOut(final Context context, final ArrayList<BleGenreSettings> requests,
                             int requestCode, final BleMonitorConfig handler, BleSessionHelper sessionHelper) {

        // Exit threshold for detectCount: an inside point's count is 1 after its last sighting and
        // drops by one per missed scan, so after k misses it is 1 - k, and 1 - k <= 1 - t means
        // the exit fires once k reaches t = IntUtil.toInt(interval), or on the first miss when t
        // is 1 or less.
        final int DECIDE_EXIT_RSSI_COUNT = 1 - IntUtil.toInt(BleMonitoringSettings.getInterval(context));

        // Each BeaconPair joins a beacon point with the device data that matched it in this scan.
        List<BeaconPair> beaconPoints =
                sessionHelper.withDatabase(new TaskRunner.DbTransaction<List<BeaconPair>, BeaconPointRepository>() {
                    @Override
                    public List<BeaconPair> execute(BeaconPointRepository dbContext) {
                        return dbContext.queryPointsForRequests(requests);
                    }
                });

        // All stored states, whether or not their beacon was seen now; both loops below walk this
        // list.
        List<PointState> dsList = sessionHelper.withSession(new TaskRunner.DbTransaction<List<PointState>, DbSession>() {
            public List<PointState> execute(DbSession session) {
                return session.getPointStates().getAll();
            }
        });

        final List<PointState> updateDsList = new ArrayList<PointState>();
        ArrayList<PointEvent> enterEvents = new ArrayList<PointEvent>();
        ArrayList<PointEvent> exitEvents = new ArrayList<PointEvent>();
        ArrayList<PointEvent> rangeEvents = new ArrayList<PointEvent>();
        // One timestamp is shared by every event produced from this scan.
        long requestSystemTime = new Date().getTime();

        // 現在地に含まれるポイント
        for (BeaconPair scanEntry : beaconPoints) {
            // 内包するかを確認する
            PointState ds = null;
            // Linear match by id, so the cost grows with sightings times stored states.
            for (PointState point : dsList) {
                if (point.pointId == scanEntry.beaconPoint.getId()) {
                    ds = point;
                    break;
                }
            }
            // 作成する必要がある場合は新規作成
            if (ds == null) {
                // Not yet tracked, so a new row is created and saved later through updateDsList.
                ds = createBleRecord(scanEntry.beaconPoint);
            }
            ds.detectCount++;
            // A sighting increments the count; a point not yet inside enters as soon as the count
            // is at least 1, while a point already inside has its count reset to 1 and yields a
            // range event, which restarts the exit countdown.
            if (ds.detectCount >= 1 && ds.inside == 0) {
                // 進入判定処理
                ds.inside = 1;
                ds.enterTime = new Date().getTime();
                // The entry value is kept in ds.rssi so a later exit event and its log can report
                // it.
                ds.rssi = median(scanEntry.bleDevice.getIds());
                enterEvents.add(PointEventFactory.create(
                        scanEntry.beaconPoint, scanEntry.bleDevice.getSettings(), scanEntry.bleDevice.getIds(), requestSystemTime, -1, ds.rssi));

            } else if (ds.inside == 1) {
                // ポイント内留意
                ds.detectCount = 1;
                // Range events pass -1 for the enter time and Integer.MIN_VALUE for the value,
                // unlike enter events, which carry ds.rssi.
                rangeEvents.add(PointEventFactory.create(
                        scanEntry.beaconPoint, scanEntry.bleDevice.getSettings(), scanEntry.bleDevice.getIds(), requestSystemTime, -1, Integer.MIN_VALUE));
            }
            // Every sighted state is queued for saving so its count and flags persist to the next
            // scan.
            updateDsList.add(ds);
        }

        final List<PointState> removeDsList = new ArrayList<PointState>();
        final List<PointState> outIds = new ArrayList<PointState>();
        // Stays empty when nothing exits, so the exit loop below does nothing and the database
        // query is skipped.
        List<BeaconPoint> outBeaconPoints = Collections.emptyList();

        // 過去の所在地上に存在していたポイント
        for (PointState point : dsList) {
            // A stored state counts as absent when no beacon in this scan has its pointId; states
            // that were seen were already handled above.
            boolean isOut = true;
            for (BeaconPair scanEntry : beaconPoints) {
                // 前回環境上に存在したポイントが含まれているかを判断
                if (scanEntry.beaconPoint.getId() == point.pointId) {
                    isOut = false;
                    break;
                }
            }
            // ポイントが着なくなった場合は抜け処理に掛ける個数を算出
            if (isOut) {
                // Each missed scan lowers the count by one, carrying the countdown across scans.
                point.detectCount--;
                // Inside and at or past the threshold: the row is deleted and its state kept in
                // outIds to build an exit event with its enter time and value.
                if (point.inside == 1 && point.detectCount <= DECIDE_EXIT_RSSI_COUNT) {
                    // 退出判定閾値を超えた場合は削除
                    removeDsList.add(point);
                    outIds.add(point);
                    continue;
                } else if (point.inside != 1 && point.detectCount < 0) {
                    // A state that is not inside is dropped once its count goes below 0, without
                    // any event.
                    removeDsList.add(point);
                    continue;
                }
                // Still counting down, so the lowered count is saved.
                updateDsList.add(point);
            }
        }

        // The beacon points for the exiting states are loaded only when at least one exit was
        // decided.
        if (outIds.size() > 0) {
            // 抜け処理を行うので条件処理を行う
            outBeaconPoints = sessionHelper.withDatabase(new TaskRunner.DbTransaction<List<BeaconPoint>, BeaconPointRepository>() {
                @Override
                public List<BeaconPoint> execute(BeaconPointRepository dbContext) {
                    return dbContext.queryPoints(new BeaconPointMapper(), outIds);
                }
            });
        }
        for (BeaconPoint outPoint : outBeaconPoints) {
            // ポイント抜け処理
            long checkDate = 0;
            // Defaults used if no state in outIds matches the loaded point: enter time 0 and
            // Integer.MIN_VALUE.
            int checkRssi = Integer.MIN_VALUE;
            long pointId = outPoint.getId();
            for (PointState point : outIds) {
                if (point.pointId == pointId) {
                    // ポイント進入時刻を取り出す
                    checkDate = point.enterTime;
                    checkRssi = point.rssi;
                    break;
                }
            }
            // Exit events carry no settings or ids, only the stored enter time and value.
            exitEvents.add(PointEventFactory.create(
                    outPoint, null, null, requestSystemTime, checkDate, checkRssi));
        }

        // Saves and deletes inside one transaction; the success mark is set only after both calls
        // return, and endTransaction runs even if either throws.
        sessionHelper.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession session) {
                session.beginTransaction();
                try {
                    session.getPointStates().save(updateDsList);
                    session.getPointStates().delete(removeDsList);
                    session.setTransactionSuccessful();
                } finally {
                    session.endTransaction();
                }
                return null;
            }
        });

        // BLEイベント処理
        PendingIntent pendingIntent = handler.getEventIntent();
        // Events go out only after the state is stored, in the order ENTER, RANGE, EXIT; with no
        // event intent they are dropped, but the stored state has still moved on.
        if (pendingIntent != null) {
            sendEvents(pendingIntent, context, requestCode, GeofencingResult.EventType.ENTER, enterEvents, false);
            sendEvents(pendingIntent, context, requestCode, GeofencingResult.EventType.RANGE, rangeEvents, false);
            sendEvents(pendingIntent, context, requestCode, GeofencingResult.EventType.EXIT, exitEvents, false);
        } else {
            LogEntry logEntry = new LogEntry();
            logEntry.setTitle("エラー");
            logEntry.setTag("detectInOut");
            logEntry.setLevel(1);
            logEntry.setMessage("pendingIntentが見つかりません。");
            EventLogger.log(context, logEntry);
        }
    }

    private void cancelRestart(final Context context, final BleMonitorConfig handler) {
        AlarmIntentHelper.cancel(context, handler.getRepairIntentNoRetry());

    }

    /**
     * Starts monitoring after checks in this order: not already running, a Bluetooth adapter
     * exists, BLUETOOTH and BLUETOOTH_ADMIN are granted, the adapter is on, location permission is
     * granted, and a callback intent exists; each failure sets an error on monitorState and
     * returns.
     */
    void startMonitoring(final Context context, Intent intent, int requestCode, MonitorState monitorState,
                         LogEntry logEntry, BleMonitorConfig handler, final BleSessionHelper sessionHelper) {
        logEntry.setTag("start");
        logEntry.setTitle("モニタリング開始");

        // 既に開始している場合
        if (monitorState.isMonitoring() && handler.isActive()) {
            // Counts as already started only when the state says monitoring and the handler is
            // active, so a RUNNING state with an inactive handler is started again.
            logEntry.setMessage("既にモニタリングが開始されています");
            monitorState.setError(ErrorCode.ALREADY_STARTED);
            return;
        }

        // No default adapter means the device has no Bluetooth support.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            monitorState.setError(ErrorCode.NOT_SUPPORTED);
            return;
        }

        if (!PermissionChecker.hasPermission(context, Manifest.permission.BLUETOOTH) ||
                !PermissionChecker.hasPermission(context, Manifest.permission.BLUETOOTH_ADMIN)) {
            monitorState.setError(ErrorCode.PERMISSION_DENIED,
                    "必要なパーミッションが足りません : android.permission.BLUETOOTH and android.permission.BLUETOOTH_ADMIN");
            return;
        }

        if (!adapter.isEnabled()) {
            monitorState.setError(ErrorCode.SENSOR_DISABLED);
            return;
        }

        if (PermissionChecker.hasLocationPermission(context)) {
            final PendingIntent pendingIntent = handler.getCallbackIntent();
            // Without a callback intent the start is logged and rejected with INTERNAL_ERROR
            // before any state is changed.
            if (pendingIntent == null) {
                logEntry.setMessage("callback が設定されていないため開始することができません");
                EventLogger.log(context, logEntry);
                monitorState.setError(ErrorCode.INTERNAL_ERROR);
                return;
            }

            AlarmIntentHelper.start(context, pendingIntent);

            // 管理情報のクリア
            sessionHelper.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
                @Override
                public Void execute(DbSession sessionSpiImpl) {
                    // Stored point states are cleared so a new session does not begin with inside
                    // flags or countdowns from an earlier one.
                    sessionSpiImpl.getPointStates().clear();
                    return null;
                }
            });

            // With a "settings" extra the interval is taken from it; otherwise the stored settings
            // are cleared.
            ScanSettings2 scanSettings = intent.getParcelableExtra("settings");

            if (scanSettings != null) {
                BleMonitoringSettings.setInterval(context, scanSettings.interval);
            } else {
                BleMonitoringSettings.clearSettings(context);
            }

            // The state must be RUNNING before startScan, which returns without registering when
            // monitoring is off.
            monitorState.setStatus(MonitorStatus.RUNNING);
            monitorState.setScanState(ScanState.IDLE);
            logEntry.setMessage("モニタリングを開始しました");
            EventLogger.log(context, logEntry);

            // スキャンを開始する
            startScan(context, logEntry, requestCode, monitorState, handler);
        } else {
            monitorState.setError(ErrorCode.PERMISSION_DENIED,
                    "Need ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to get scan results");
        }
    }

    /**
     * Failure intents are passed straight to ScanIntentDispatcher with this request code.
     */
    void handleScanFailure(Context context, Intent intent, LogEntry logEntry, int requestCode) {
        ScanIntentDispatcher.dispatch(context, intent, requestCode, logEntry);
    }

    /**
     * Receives one scan's outcome; when monitoring, it clears the scanning state, decodes the
     * matched BleGenreSettings list and runs detectInOut, and it logs the outcome in both
     * branches.
     */
    void handleScanResult(Context context, Intent intent,
                          LogEntry logEntry, int requestCode, final MonitorState monitorState, BleMonitorConfig handler, BleSessionHelper sessionHelper) {
        logEntry.setTag("scan_result");
        logEntry.setTitle("スキャン結果受け取り");

        // After a stop, a late result is only logged and point states are left untouched.
        if (!monitorState.isMonitoring()) {
            logEntry.setMessage("モニタリングが停止しているため、キャンセルされました");

        } else {
            // The scan is over, so the state returns to IDLE and -1 marks no scan in progress,
            // which repairScan reads.
            monitorState.setScanState(ScanState.IDLE);
            monitorState.setScanStartTime(-1L);

            ArrayList<BleGenreSettings> applicableGenreSettings = null;
            byte[] payload = intent.getByteArrayExtra("com.zalrotix.core.geofencing.ble.scanner.BleScanService.extra.SCAN_RESULT");
            if (payload != null) {
                applicableGenreSettings = ParcelUtil.unmarshall(payload, BleGenreSettings.class.getClassLoader());
            }
            // No decodable list means the scan failed; the error is reported through the event
            // intent and processing continues with an empty list.
            if (applicableGenreSettings == null) {
                // error
                Exception exception = null;
                try {
                    // An extra that is not an Exception leaves exception null, which gives
                    // INTERNAL_ERROR with a null message.
                    exception = (Exception) intent.getSerializableExtra("exception");
                } catch (ClassCastException e) {
                    // ignore
                }
                ErrorCode errorCode;
                // SecurityException maps to PERMISSION_DENIED, IllegalStateException to
                // SENSOR_DISABLED, and anything else, or no exception, to INTERNAL_ERROR.
                if (exception instanceof SecurityException) {
                    errorCode = ErrorCode.PERMISSION_DENIED;
                } else if (exception instanceof IllegalStateException) {
                    errorCode = ErrorCode.SENSOR_DISABLED;
                } else {
                    errorCode = ErrorCode.INTERNAL_ERROR;
                }
                PendingIntent pendingIntent = handler.getEventIntent();
                ScanIntentDispatcher.dispatchError(pendingIntent,
                        context, requestCode, 1, errorCode, exception != null ? exception.getMessage() : null, exceptionClass);

                logEntry.setMessage("スキャン結果が取得できませんでした");
                // An empty list makes detectInOut treat every stored point as missed, so failed
                // scans still count down toward exits.
                applicableGenreSettings = new ArrayList<BleGenreSettings>();
            } else {
                if (applicableGenreSettings.isEmpty()) {
                    logEntry.setMessage("スキャン件数 0件");
                } else {
                    logEntry.setMessage("スキャン件数 " + applicableGenreSettings.size() + "件");
                }
            }
            detectInOut(context, applicableGenreSettings, requestCode, handler, sessionHelper);
        }
        EventLogger.log(context, logEntry);
    }

    /**
     * Unregisters BleGenreHandler_Receiver from a sensor manager created for this context, the
     * reverse of the registration in startScan.
     */
    protected void stopScan(Context context, LogEntry logEntry) {
        logEntry.setTag("scan");
        logEntry.setTitle("スキャン停止");

        SensorManagerProvider.createSensorManager(context).unregister(receiverClass());

        logEntry.setMessage("スキャン処理を停止しました");
        EventLogger.log(context, logEntry);
    }

    /**
     * Registers a BLE sensor request aimed at BleGenreHandler_Receiver; when monitoring is off it
     * returns before logging.
     */
    protected void startScan(Context context, LogEntry logEntry, int requestCode, MonitorState monitorState, BleMonitorConfig handler) {
        logEntry.setTag("scan");
        logEntry.setTitle("スキャン開始");
        if (!monitorState.isMonitoring()) {
            logEntry.setMessage("モニタリングが停止されているため、スキャン処理をキャンセルしました");
            return;
        }

        // 最小インターバルより指定のインターバルの方が大きい場合は指定側を使う
        long scanPeriod = Math.max(10000L, BleMonitoringSettings.getInterval(context));

        // The period is never below 10000 ms: a 5000 ms interval gives 10000, a 30000 ms interval
        // gives 30000.
        SensorManagerProvider.createSensorManager(context).register(
                new SensorRequest(scanPeriod), SensorType.BLE, receiverClass());

        logEntry.setMessage("スキャン処理を開始しました");
        EventLogger.log(context, logEntry);
    }


    /**
     * If running, emits a forced exit for each stored point, cancels the plain scan result intent,
     * unregisters the scan and sets IDLE; otherwise it only sets IDLE.
     */
    void stopMonitoring(final Context context, LogEntry logEntry, MonitorState monitorState,
                        int requestCode, final BleMonitorConfig handler, BleSessionHelper sessionHelper) {
        logEntry.setTag("stop");
        logEntry.setTitle("モニタリング停止");


        String message;
        if (monitorState.isMonitoring()) {
            // States are read and cleared in one session call, so stored state is gone even if
            // sending below fails.
            final List<PointState> statusList = sessionHelper.withSession(new TaskRunner.DbTransaction<List<PointState>, DbSession>() {
                @Override
                public List<PointState> execute(DbSession session) {
                    List<PointState> dsList = session.getPointStates().getAll();
                    session.getPointStates().clear();
                    return dsList;
                }
            });
            // Every stored state is looked up, whether or not it is marked inside.
            List<BeaconPoint> tmpExitPoints = sessionHelper.withDatabase(new TaskRunner.DbTransaction<List<BeaconPoint>, BeaconPointRepository>() {
                @Override
                public List<BeaconPoint> execute(BeaconPointRepository dbContext) {
                    return dbContext.queryPoints(new BeaconPointMapper(), statusList);
                }
            });
            ArrayList<PointEvent> exitEvents = new ArrayList<PointEvent>();
            final long requestSystemTime = new Date().getTime();

            // Each loaded point gets an exit event with its stored enter time and value, or 0 and
            // Integer.MIN_VALUE if no state matches.
            for (BeaconPoint outPoint : tmpExitPoints) {
                long checkDate = 0;
                int checkRssi = Integer.MIN_VALUE;
                // ポイント抜け処理
                long pointId = outPoint.getId();
                for (PointState status : statusList) {
                    if (status.pointId == pointId) {
                        checkDate = status.enterTime;
                        checkRssi = status.rssi;
                        break;
                    }
                }
                exitEvents.add(PointEventFactory.create(
                        outPoint, null, null, requestSystemTime, checkDate, checkRssi));
            }

            if (!exitEvents.isEmpty()) {
                PendingIntent pendingIntent = handler.getEventIntent();
                if (pendingIntent != null) {
                    // true marks these exits as forced in the stored logs.
                    sendEvents(pendingIntent, context, requestCode, GeofencingResult.EventType.EXIT, exitEvents, true);
                } else {
                    LogEntry pendingIntentErrorLogEntry = new LogEntry();
                    pendingIntentErrorLogEntry.setTitle("エラー");
                    pendingIntentErrorLogEntry.setTag("onStop");
                    pendingIntentErrorLogEntry.setLevel(1);
                    pendingIntentErrorLogEntry.setMessage("pendingIntentが見つかりません。");
                    EventLogger.log(context, pendingIntentErrorLogEntry);
                }
            }


            // After cancel, sends through this intent fail, so it cannot carry later scan results.
            PendingIntent pendingIntent = handler.getPlainScanResultIntent();
            if (pendingIntent != null) {
                pendingIntent.cancel();
            }
            stopScan(context, logEntry);
            monitorState.setStatus(MonitorStatus.IDLE);
            message = "モニタリングを停止しました";
        } else {
            // Stopping an idle monitor still sets IDLE and is not reported as an error.
            monitorState.setStatus(MonitorStatus.IDLE);
            message = "既にモニタリングが停止されています";
        }
        logEntry.setMessage(message);
        EventLogger.log(context, logEntry);
        // Runs in both branches, including when monitoring was already off.
        AlarmIntentHelper.cancel(context, handler.getEventIntent());
    }

    /**
     * Classifies the current scan as active, overdue or not started and logs the finding; it
     * returns early, with a log, when monitoring is off.
     */
    void repairScan(Context context, LogEntry logEntry, MonitorState monitorState, BleMonitorConfig handler) {
        logEntry.setTag("repair");
        logEntry.setTitle("状態修復処理");


        if (!monitorState.isMonitoring()) {
            logEntry.setMessage("モニタリングが停止されているため、修復処理をキャンセルしました");
            EventLogger.log(context, logEntry);
            return;
        }

        if (monitorState.isScanning()) {
            // スキャンを開始している
            // このタイミングでスキャンが未開始の場合は異常
            long lastScanStartTime = monitorState.getScanStartTime();
            // handleScanResult stores -1 once a result arrives, so a negative start time means no
            // scan is outstanding.
            if (lastScanStartTime >= 0) {
                // スキャン中 or スキャンが開始されていない状態
                // このタイミングで開始されている場合は未到着の可能性が高い
                long currentTimeSec = SystemClock.elapsedRealtime();
                // Compares against SystemClock.elapsedRealtime(), so the start time must come from
                // the same clock; a start 4000 ms ago counts as active and one 7000 ms ago as
                // overdue, with the cutoff at 6000 ms inclusive.
                boolean seemsScanActive = currentTimeSec - lastScanStartTime <= TimeUnit.SECONDS.toMillis(6);
                if (seemsScanActive) {
                    logEntry.setMessage("スキャン中の可能性が高いため、修復処理は必要ありません");
                } else {
                    logEntry.setMessage("設定時間内にスキャン結果が正常に受け取れませんでした。修復処理を行います。");
                }
            } else {
                logEntry.setMessage("スキャンが開始されていないため、修復処理は必要ありません");
            }
        } else {
            logEntry.setMessage("スキャンが開始されていないため、修復処理は必要ありません");
        }
        EventLogger.log(context, logEntry);

    }

    /**
     * Starts a platform BLE scan whose results go to the handler's scan result intent for this
     * monitorState; it returns before logging when monitoring is off.
     */
    void startBleScanner(Context context, LogEntry logEntry,
                         int requestCode, final MonitorState monitorState, BleMonitorConfig handler) {
        logEntry.setTag("scan");
        logEntry.setTitle("スキャン開始");
        if (!monitorState.isMonitoring()) {
            logEntry.setMessage("モニタリングが停止されているため、スキャン処理をキャンセルしました");
            return;
        }

        BleScanner scanner = BleScanFactory.createScanner(context);
        PendingIntent scanResultIntent = handler.getScanResultIntent(monitorState);
        // BleScanFactory can return null; a NOT_SUPPORTED error then goes through the event intent
        // and the failure is logged.
        if (scanner != null) {
            scanner.startScan(context, scanResultIntent);
            logEntry.setMessage("スキャン処理を開始しました");
        } else {
            logEntry.setMessage("BLEスキャンを開始できません");
            PendingIntent pendingIntent = handler.getEventIntent();
            ScanIntentDispatcher.dispatchError(pendingIntent, context, requestCode, 1, ErrorCode.NOT_SUPPORTED, null, exceptionClass);
        }
        EventLogger.log(context, logEntry);
    }

}
