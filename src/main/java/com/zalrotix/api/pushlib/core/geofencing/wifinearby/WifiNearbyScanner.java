/*
 * Runs wifi-based nearby geofencing for push. handleScanResults skips the cycle when
 * PushStateStore reports state 2 and otherwise calls handleTimeout. handleTimeout gathers scanned
 * and connected wifi whose SSID is on the stored list and matches them to NearbyPoint rows per
 * application id in collectMatchedWifi. updateWifiStates then compares the result with saved
 * ScanRecord2 rows, and the added and removed lists go out as geofence broadcasts and push events.
 * startMonitoring clears saved records and schedules the fetch job before scanning; stopMonitoring
 * sends push events for every saved record before stopping.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifinearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.WifiPoint;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.__.data.ScanRecord2;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.db.TaskRunner.DbTransaction;
import com.zalrotix.api.__.data.WifiKey;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.state.ScanState;
import com.zalrotix.api.monitor.ScanTimeoutAlarms;
import com.zalrotix.api.monitor.WifiMonitorBase;
import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.api.internal.util.IntUtil;
import com.zalrotix.api.client.WifiNearbyGeofencingException;
import com.zalrotix.api.pushlib.core.PushEventDispatcher;
import com.zalrotix.api.pushlib.core.geofencing.db.DeletePage;
import com.zalrotix.api.pushlib.core.geofencing.db.GeofencingDatabase;
import com.zalrotix.api.pushlib.core.geofencing.db.NearbyPoint;
import com.zalrotix.api.pushlib.core.geofencing.db.PageRecord;
import com.zalrotix.api.pushlib.core.geofencing.settings.PushManagerStatusPrefs;
import com.zalrotix.api.pushlib.core.geofencing.settings.PushStateStore;
import com.zalrotix.api.pushlib.core.request2.ApplicationIdCache;
import com.zalrotix.api.pushlib.core.request2.SsidListLoader;
import com.zalrotix.core.geofencing.wifinearby.WifiNearbyConfig;
import com.zalrotix.core.monitoring.wifi.Wifi;
import com.zalrotix.core.monitoring.wifi.WifiFactory;
import com.zalrotix.core.monitoring.wifi.WifiPointWrapper;
import com.zalrotix.core.monitoring.wifi.WifiScanRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class WifiNearbyScanner extends WifiMonitorBase<GeofencingDatabase> {

    private static final Class<? extends GeofencingException> exceptionClass = WifiNearbyGeofencingException.class;

    @Override
    protected int getRequestId() {
        // Request id 4 is set on this scanner's log entries and passed to updateWifiStates and
        // sendGeofenceEvent.
        return 4;
    }

    @Override
    protected long getScanInterval(Context context) {
        // Read from WifiNearbyConfig on each call; handleTimeout also derives the scans value it
        // passes to updateWifiStates from it.
        return WifiNearbyConfig.getScanInterval(context);
    }

    @Override
    protected List<WifiPoint> resolvePoints(GeofencingDatabase store, ScanRecord2 scanRecord) {
        return null;
    }

    /**
     * Keeps the connected wifi only when its SSID is on the session's stored SSID list. A wifi
     * with a null SSID passes through unchanged, and a null wifi or an unlisted SSID gives null,
     * which handleTimeout logs as no connected wifi.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Wifi resolveWifi(Wifi wifi, TaskRunner<DbSession, GeofencingDatabase> dbHelper) {
        if (wifi == null) {
            return null;
        }

        String ssid = wifi.getSsid();
        if (ssid == null) {
            return wifi;
        }

        // The list is read from the DbSession on every call rather than cached in the scanner.
        List<String> ssids = dbHelper.withSession(new DbTransaction<List<String>, DbSession>() {
            @Override
            public List<String> execute(DbSession store) {
                return store.ssidDao().getSsids();
            }
        });

        // The match is exact and case-sensitive, since List.contains compares with String.equals.
        if (ssids.contains(ssid)) {
            return wifi;
        }

        return null;
    }

    @Override
    protected List<WifiPointWrapper> resolveCandidates(GeofencingDatabase store, List<Wifi> data) {
        return null;
    }

    /**
     * Turns detected wifi into candidates for every application id: each wifi with NearbyPoint
     * rows for an app yields one WifiPointWrapper per point, whatever the age of its page. Keys
     * with no points and no black-list entry, and keys whose page is older than the cutoff, are
     * collected in newKeys, inserted into the session's wifi record table and may start the fetch
     * service. handleTimeout passes the returned list through a HashSet.
     */
    @SuppressWarnings("unchecked")
    protected List<WifiPointWrapper> collectMatchedWifi(final WifiNearbyDbHelper dbHelper, final List<Wifi> data) {
        final List<WifiPointWrapper> candidates = new ArrayList<>();

        final ApplicationIdCache applicationIdCache = new ApplicationIdCache();
        applicationIdCache.loadApplicationIds(new ApplicationIdCache.LoadCallback() {
            @Override
            public void onSuccess(String session) {
            }

            @Override
            public void onFailure(ApiErrorHolder.ErrorKind kind) {
            }
        });

        PushManagerStatusPrefs preferences = new PushManagerStatusPrefs(dbHelper.getContext());
        final long availableTime = preferences.getAvailableTime();
        long now = (new Date()).getTime();
        // Rows older than availableTime count as expired; for example, now = 1,000,000 ms and
        // availableTime = 600,000 give cutoff 400,000, so a page updated at 350,000 is refetched
        // and one updated at 450,000 is kept.
        final long cutoff = now - availableTime;

        // A set, so a wifi that is missing or stale for several points, or repeated in the scan,
        // is queued once per app id, as judged by WifiKey equality.
        final Set<WifiKey> newKeys = new HashSet<>();
        // With an empty id list the loops below do nothing, so the method returns no candidates
        // and queues no keys.
        final List<Integer> appIds = applicationIdCache.getApplicationIdList();

        dbHelper.withDatabase(new DbTransaction<Void, GeofencingDatabase>() {
            @Override
            public Void execute(GeofencingDatabase store) {
                // Black-list rows are pruned before the lookups, so a row removed here no longer
                // blocks queuing that wifi in the loop below.
                store.blackListWifiDao().deleteOlderThan(cutoff);

                // Expired pages from all apps and wifi are collected here and written to the
                // delete-page table once, after the loops.
                List<PageRecord> expirePages = new ArrayList<>();
                for (int appId : appIds) {
                    for (Wifi wifi : data) {
                        List<NearbyPoint> pointList = store.nearbyPointDao().find(wifi.getKey(), appId);
                        // A null point list and an empty one are handled alike.
                        if (pointList == null || pointList.isEmpty()) {
                            // unknown wifi that is not black-listed: queue it for fetching
                            if (store.blackListWifiDao().findByKeyAndAppId(wifi.getKey(), appId) == null) {
                                newKeys.add(new WifiKey(wifi, appId));
                            }
                            continue;
                        }

                        List<PageRecord> pages = new ArrayList<>();
                        // This timestamp, taken inside the transaction, is what fresh pages get as
                        // accessDate.
                        long now = System.currentTimeMillis();
                        for (NearbyPoint point : pointList) {
                            // Each point becomes a candidate before its page is checked, so a
                            // point with an expired or missing page still counts in this scan.
                            candidates.add(new WifiPointWrapper(point.toWifiPoint(), wifi, appId));
                            // A point without a page stays a candidate but is neither refreshed
                            // nor expired.
                            PageRecord page = store.nearbyPageDao().findByPoint(point.pointId, point.appId);
                            if (page == null) {
                                continue;
                            }

                            // A page whose updateDate equals the cutoff is treated as fresh.
                            if (page.updateDate < cutoff) {
                                // expired page: refetch the wifi and delete the page
                                newKeys.add(new WifiKey(wifi, appId));
                                expirePages.add(page);
                            } else {
                                page.accessDate = now;
                                pages.add(page);
                            }
                        }

                        // Only fresh pages are written back, in one updateAll per wifi and app id.
                        if (!pages.isEmpty()) {
                            store.nearbyPageDao().updateAll(pages);
                        }
                    }
                }

                // Expired pages are recorded as DeletePage rows holding id and app id, not deleted
                // here; an exception while inserting them is caught so the transaction still
                // returns normally.
                if (!expirePages.isEmpty()) {
                    try {
                        List<DeletePage> deletePages = new ArrayList<>();
                        for (PageRecord record : expirePages) {
                            deletePages.add(new DeletePage(record.id, record.appId));
                        }
                        store.deletePageDao().insertAll(deletePages);
                    } catch (Exception e) {
                    }
                }

                return null;
            }
        });

        // The insert and the fetch-service check run only when at least one key needs fetching.
        if (!newKeys.isEmpty()) {
            dbHelper.withSession(new DbTransaction<Void, DbSession>() {
                @Override
                public Void execute(DbSession store) {
                    store.wifiRecordDao().insert(new ArrayList<>(newKeys));
                    return null;
                }
            });

            Context context = dbHelper.getContext();
            WifiNearbyStatusStore statusStore = new WifiNearbyStatusStore(context);
            MonitorStatus status = statusStore.getBackgroundStatus();
            // startMonitoring sets the background status to IDLE; with any other status the keys
            // stay queued and the service is not started here.
            if (status == MonitorStatus.IDLE) {
                WifiFetchJobScheduler.startFetchService(context);
            }
        }

        return candidates;
    }

    /**
     * Keeps only scan results whose SSID is on the stored list; collectMatchingWifi applies the
     * filter and writes its log text into logBuilder.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected List<Wifi> collectWifi(List<ScanResult> results, StringBuilder logBuilder, TaskRunner<DbSession, GeofencingDatabase> dbHelper) {
        final List<String> ssids = dbHelper.withSession(new DbTransaction<List<String>, DbSession>() {
            @Override
            public List<String> execute(DbSession store) {
                return store.ssidDao().getSsids();
            }
        });

        ScanResultFilter filter = new ScanResultFilter() {
            @Override
            public boolean matches(ScanResult result) {
                // result.SSID is compared with equals, so it must match a stored entry exactly.
                return ssids.contains(result.SSID);
            }
        };

        return collectMatchingWifi(results, logBuilder, filter);
    }

    /**
     * Processes one scan cycle: it logs and returns when monitoring is off; otherwise it requests
     * the SSID list, resets the scan state and reads scan results and the connected wifi as the
     * scan flags allow. The resulting candidates go to updateWifiStates, and its added and removed
     * lists are sent as geofence broadcasts and push events.
     */
    protected void handleTimeout(Context context, int eventType, LogEntry entry, MonitorState monitorState, ScanTimeoutAlarms timeoutAlarms, final WifiNearbyDbHelper dbHelper) {
        entry.setTag("scan_result");
        entry.setTitle("スキャン結果解析");

        if (!monitorState.isMonitoring()) {
            entry.setMessage("当アプリ以外のスキャン結果、またはモニタリングが停止しているため、キャンセルされました");
            EventLogger.log(context, entry);
            return;
        }

        new SsidListLoader().loadSsidList(new SsidListLoader.Listener() {
            @Override
            public void onSuccess(String session) {
            }

            @Override
            public void onError(ApiErrorHolder.ErrorKind kind) {
            }
        }, dbHelper);

        // The scan state returns to IDLE before any results are read.
        monitorState.setScanState(ScanState.IDLE);

        int scanFlags = getScanMode(context);
        List<Wifi> detectedList = new ArrayList<>();
        // Bit 1 enables scan results and bit 2 the connected wifi; for example, flags 3 uses both,
        // flags 2 only the connected wifi, and flags 0 leaves detectedList empty.
        boolean isScanning = (scanFlags & 1) != 0;
        if (isScanning) {
            LogEntry scanResultEntry = new LogEntry();
            scanResultEntry.setTag("scan_result");
            scanResultEntry.setTitle("ssid result");

            scanResultEntry.setRequestId(getRequestId());
            List<ScanResult> results = getScanResults(context);
            StringBuilder builder = new StringBuilder();
            detectedList.addAll(collectWifi(results, builder, dbHelper));

            scanResultEntry.setMessage(builder.toString());
            EventLogger.log(context, scanResultEntry);

            entry.setMessage(buildScanReport(results, detectedList));
            EventLogger.log(context, entry);
        }

        if ((scanFlags & 2) != 0) {
            Wifi connect = resolveWifi(getConnectedWifi(context), dbHelper);
            if (connect != null) {
                // A connected wifi already found in the scan is not added twice; the check uses
                // Wifi equality.
                if (!detectedList.contains(connect)) {
                    detectedList.add(connect);
                }
            }

            LogEntry connectionEntry = new LogEntry();
            connectionEntry.setTag("scan_result");
            connectionEntry.setTitle("getConnectionInfo");

            connectionEntry.setRequestId(getRequestId());
            connectionEntry.setMessage(connect == null ? "no connect wifi" : connect.toString());
            EventLogger.log(context, connectionEntry);
        }

        // The HashSet removes duplicates by WifiPointWrapper equality and does not keep the order
        // of the list.
        final List<WifiPointWrapper> candidates = new ArrayList<>(new HashSet<>(collectMatchedWifi(dbHelper, detectedList)));

        // These are the records that earlier cycles saved through onStateChanged, which saves
        // detected records and deletes lost ones.
        final List<ScanRecord2> records = dbHelper.withSession(new DbTransaction<List<ScanRecord2>, DbSession>() {
            @Override
            public List<ScanRecord2> execute(DbSession store) {
                return store.scanRecordDao().findAll();
            }
        });

        List<LogEntry> entries = new ArrayList<>();
        final ArrayList<WifiScanRecord> added = new ArrayList<>();
        final ArrayList<WifiScanRecord> removed = new ArrayList<>();
        final int scans = 1 - IntUtil.toInt(getScanInterval(context));
        dbHelper.withDatabase(new DbTransaction<Void, GeofencingDatabase>() {
            @Override
            public Void execute(GeofencingDatabase store) {
                // added, removed and entries start empty and are read after this call as the
                // entered records, the exited records and the log entries.
                updateWifiStates(1, scans, candidates, records, new WifiPointResolver() {
                    @Override
                    public List<WifiPoint> getPointsFor(ScanRecord2 record) {
                        // Points are looked up by the record key alone, with no app id, unlike the
                        // per-app lookup in collectMatchedWifi.
                        List<NearbyPoint> nearbyPoints = store.nearbyPointDao().find(record.key);
                        List<WifiPoint> pointList = new ArrayList<>();
                        for (NearbyPoint point : nearbyPoints) {
                            pointList.add(point.toWifiPoint());
                        }
                        return pointList;
                    }

                    /**
                     * 監視対象を処理する。
                     */
                    @Override
                    public void onStateChanged(final List<ScanRecord2> detected, final List<ScanRecord2> lost) {
                        dbHelper.withSession(new DbTransaction<Void, DbSession>() {
                            @Override
                            public Void execute(DbSession store) {
                                // Save and delete share one transaction: if either throws,
                                // setTransactionSuccessful is skipped and endTransaction in the
                                // finally block ends it unmarked.
                                store.beginTransaction();
                                try {
                                    store.scanRecordDao().save(detected);
                                    store.scanRecordDao().delete(lost);
                                    store.setTransactionSuccessful();
                                } finally {
                                    store.endTransaction();
                                }
                                return null;
                            }
                        });
                    }
                }, added, removed, entries, WifiNearbyScanner.this.getRequestId());
                return null;
            }
        });

        EventLogger.log(context, entries);

        if (added.size() > 0) {
            // The app gets them too, through the callback broadcast (ENTER before EXIT, as in the base class).
            sendGeofenceEvent(context, eventType, GeofencingResult.EventType.ENTER, added, false, timeoutAlarms, getRequestId());
            // One PushTarget per entered record, built from its point's id and name.
            List<PushEventDispatcher.PushTarget> targets = new ArrayList<>();
            for (WifiScanRecord record : added) {
                targets.add(new PushEventDispatcher.PushTarget(
                        record.getPoint().getId(),
                        record.getPoint().getName()));
            }

            PushEventDispatcher.sendPushEvents(context, 1, targets);
        }
        if (removed.size() > 0) {
            sendGeofenceEvent(context, eventType, GeofencingResult.EventType.EXIT, removed, false, timeoutAlarms, getRequestId());
            // Built the same way as the entry targets, but sent with 2 instead of 1.
            List<PushEventDispatcher.PushTarget> targets = new ArrayList<>();
            for (WifiScanRecord record : removed) {
                targets.add(new PushEventDispatcher.PushTarget(
                        record.getPoint().getId(),
                        record.getPoint().getName()));
            }

            PushEventDispatcher.sendPushEvents(context, 2, targets);
        }
    }

    /**
     * Calls the base class's handleTimeout through super, casting the wifi-nearby types to the
     * base parameter types, so this class's handleTimeout overload with the WifiNearbyDbHelper
     * parameter is not reached from here.
     */
    void handleTimeout(Context context, int requestType, LogEntry logEntry, WifiNearbyStatusStore statusStore, WifiNearbyEvent wifiNearbyEvent,
                               WifiNearbyDbHelper dbHelper) {
        super.handleTimeout(context, requestType, logEntry, (MonitorState) statusStore, (ScanTimeoutAlarms) wifiNearbyEvent, (TaskRunner) dbHelper);
    }

    /**
     * Starts monitoring from a clean state: saved scan records are deleted so no earlier entry
     * survives, the fetch job is scheduled, and status is set to RUNNING with scan and background
     * states IDLE. Application ids are then requested, the SSID list is requested only when that
     * succeeds, and the scan starts.
     */
    void startMonitoring(final Context context, Intent intent, final int requestType, LogEntry logEntry, WifiNearbyStatusStore state, WifiNearbyEvent event, final WifiNearbyDbHelper dbHelper) {
        dbHelper.withSession(new DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession store) {
                store.scanRecordDao().deleteAll();
                return null;
            }
        });
        WifiFetchJobScheduler.scheduleJob(context);

        state.setStatus(MonitorStatus.RUNNING);
        state.setScanState(ScanState.IDLE);
        // An IDLE background status lets collectMatchedWifi start the fetch service once new keys
        // appear.
        state.setBackgroundStatus(MonitorStatus.IDLE);

        EventLogger.log(context, logEntry);
        new ApplicationIdCache().loadApplicationIds(new ApplicationIdCache.LoadCallback() {
            @Override
            public void onSuccess(String session) {
                new SsidListLoader().loadSsidList(new SsidListLoader.Listener() {
                    @Override
                    public void onSuccess(String session) {
                    }

                    @Override
                    public void onError(ApiErrorHolder.ErrorKind kind) {
                    }
                }, dbHelper);
            }

            @Override
            public void onFailure(ApiErrorHolder.ErrorKind kind) {
            }
        });

        startScan(context, logEntry, state, requestType, event);
    }

    @Override
    protected int getScanFlags(Context context) {
        return WifiNearbyConfig.getScanFlags(context);
    }

    @Override
    protected Class<? extends GeofencingException> getErrorClass() {
        return exceptionClass;
    }

    /**
     * When PushStateStore reports state 2, the cycle only logs a cancellation message; any other
     * state runs this class's full handleTimeout.
     */
    void handleScanResults(Context context, int requestType, LogEntry logEntry, WifiNearbyStatusStore statusStore, WifiNearbyEvent wifiNearbyEvent,
                                   WifiNearbyDbHelper dbHelper) {
        PushStateStore stateStore = new PushStateStore(context);
        int state = stateStore.getState();
        if (state == 2) {
            logEntry.setMessage("バックグラウンドのため、キャンセルされました");
            EventLogger.log(context, logEntry);
        } else {
            // Because dbHelper is a WifiNearbyDbHelper, this call resolves to the overload
            // declared in this class rather than the base version.
            handleTimeout(context, requestType, logEntry, (MonitorState) statusStore, (ScanTimeoutAlarms) wifiNearbyEvent, dbHelper);
        }
    }

    void handleIntent(Context context, Intent intent, int requestType, LogEntry logEntry) {
        handleScanIntent(context, intent, requestType, logEntry);
    }

    /**
     * Sends push events for every saved record before stopping: records are read and deleted in
     * one session call, and each key's NearbyPoints become WifiScanRecords stamped with the
     * current date and the record's enteredAt and enterRssi. All of them go out in one
     * sendPushEvents call, and then the base stopMonitoring runs.
     */
    void stopMonitoring(final Context context, Intent intent, int requestType, LogEntry logEntry, WifiNearbyStatusStore state, WifiNearbyEvent event, final WifiNearbyDbHelper dbHelper) {
        // Reading and deleting in the same execute means a later stop finds no records and sends
        // no events.
        final List<ScanRecord2> records = dbHelper.withSession(new DbTransaction<List<ScanRecord2>, DbSession>() {
            @Override
            public List<ScanRecord2> execute(DbSession store) {
                List<ScanRecord2> records = store.scanRecordDao().findAll();
                store.scanRecordDao().deleteAll();
                return records;
            }
        });

        final ArrayList<WifiScanRecord> scanRecords = new ArrayList<>();
        dbHelper.withDatabase(new DbTransaction<Void, GeofencingDatabase>() {
            @Override
            public Void execute(GeofencingDatabase store) {
                Date date = new Date();
                for (ScanRecord2 record : records) {
                    List<WifiPoint> points = new ArrayList<>();
                    List<NearbyPoint> nearbyPoints = store.nearbyPointDao().find(record.key);
                    for (NearbyPoint nearbyPoint : nearbyPoints) {
                        points.add(nearbyPoint.toWifiPoint());
                    }

                    long requestInterval = record.enteredAt;
                    int power = record.enterRssi;
                    // Every point of one record gets the same date, enteredAt and enterRssi
                    // values.
                    for (WifiPoint point : points) {
                        WifiScanRecord scanRecord = WifiFactory.createScanRecord(point, date,
                                Integer.MIN_VALUE, requestInterval, power);
                        scanRecords.add(scanRecord);
                    }
                }

                return null;
            }
        });

        // No push call is made when there were no saved records or none of their keys have points.
        if (scanRecords.size() > 0) {
            List<PushEventDispatcher.PushTarget> targets = new ArrayList<>();
            for (WifiScanRecord record : scanRecords) {
                targets.add(new PushEventDispatcher.PushTarget(
                        record.getPoint().getId(),
                        record.getPoint().getName()));
            }

            PushEventDispatcher.sendPushEvents(context,
                    2, targets, true);
        }

        // The base stopMonitoring gets a callback whose onStop stops the fetch service.
        stopMonitoring(context, intent, requestType, logEntry, state, event, dbHelper,
                new StopCallback() {
                    @Override
                    public void onStop() {
                        WifiFetchJobScheduler.stopFetchService(context);
                    }
                });
    }

    @Override
    protected Class<? extends BroadcastReceiver> getReceiverClass() {
        // The same receiver class is the target of the wifiScan broadcast that
        // WifiNearbyStatusStore sends.
        return WifiPushNearbyHandler_Receiver.class;
    }
}
