/*
 * Reads the device's Wi-Fi scan results and current connection, and keeps only what has not been
 * reported within the last hour. collectScanReport drops results with empty SSIDs and trims the
 * rest to the strongest signals. It then checks the results against the KnownWifi table and the
 * connection against the SavedWifi table. Each check records the entries that pass and deletes
 * rows older than an hour, so an access point is reported again once its last report is more than
 * an hour old. ScanReport turns both parts into JSON strings with wall-clock timestamps, and
 * requestScan starts a scan and arranges for a given PendingIntent to fire.
 */
package com.zalrotix.core.geofencing.tracking;

import android.app.PendingIntent;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.__.db.KnownWifi;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.savedwifi.SavedWifi;
import com.zalrotix.api.savedwifi.SavedWifiDatabase;
import com.zalrotix.api.monitor.QuoteStripper;
import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WifiScanHelper {

    /**
     * A trim threshold rather than a hard cap: results tied with the tenth-strongest signal are
     * kept too.
     */
    private static final int MAX_SCAN_RESULTS = 10;

    /**
     * Holds the results and connection after the one-hour filtering. The list may be empty, and
     * connection is null when there is no connection or it is not new.
     */
    static class ScanReport {
        final List<ScanResult> results;
        final ConnectionSnapshot connection;

        private ScanReport(List<ScanResult> results, ConnectionSnapshot connection) {
            this.results = results;
            this.connection = connection;
        }

        /**
         * Returns null rather than "[]" for a null or empty list. Each entry is built on its own,
         * and an entry whose JSON fails is left out.
         */
        String resultsToJson() {
            if (results != null && !results.isEmpty()) {
                final SimpleDateFormat sdf = TimeFormatter.timestampFormat();
                final long elapsedTime = SystemClock.elapsedRealtime();
                final long current = System.currentTimeMillis();
                final JSONArray wifiScanResults = new JSONArray();
                long elapsedMillis;
                for (ScanResult result : results) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // ScanResult.timestamp counts microseconds since boot, so elapsedMillis is
                        // the result's age. For example, with elapsedRealtime 500000 and a
                        // timestamp of 480000000 µs, the age is 20000 ms and the entry is stamped
                        // 20 s before the current time. Below API 17 the age is 0, so every entry
                        // gets the current time.
                        long eventElapsedTime = TimeUnit.MICROSECONDS.toMillis(result.timestamp);
                        elapsedMillis = elapsedTime - eventElapsedTime;
                    } else {
                        elapsedMillis = 0;
                    }
                    try {
                        wifiScanResults
                                .put(new JSONObject()
                                        .put("ssid", result.SSID)
                                        .put("bssid", result.BSSID)
                                        .put("rssi", result.level)
                                        .put("timestamp", sdf.format(new Date(current - elapsedMillis))));
                    } catch (JSONException ignore) {
                        // ignored
                    }
                }
                return wifiScanResults.toString();
            }
            return null;
        }

        /**
         * The SSID passes through QuoteStripper.stripQuotes for output only; isKnownConnection and
         * the saved rows use the raw getSSID value. Returns null when there is no connection or
         * when building the JSON fails.
         */
        String connectionToJson() {
            if (connection == null) {
                return null;
            }
            String ssid = connection.info.getSSID();
            if (ssid != null) {
                ssid = QuoteStripper.stripQuotes(ssid);
            }
            JSONObject json = null;
            try {
                json = new JSONObject()
                        .put("ssid", ssid)
                        .put("bssid", connection.info.getBSSID())
                        .put("rssi", connection.info.getRssi())
                        .put("timestamp", TimeFormatter.timestampFormat().format(new Date(connection.timeMillis)));
            } catch (JSONException ignore) {
                // nop
            }
            return json != null ? json.toString() : null;
        }

    }

    /**
     * Pairs the WifiInfo with the wall-clock time it was read. That time sets both the
     * connection's one-hour lookup window and its JSON timestamp.
     */
    static class ConnectionSnapshot {
        private WifiInfo info;
        private long timeMillis;

        ConnectionSnapshot(WifiInfo info, long time) {
            this.info = info;
            this.timeMillis = time;
        }
    }

    static ScanReport collectScanReport(Context context, final TrackingTask task) {
        List<ScanResult> scanResults = getScanResults(context);
        List<ScanResult> filtered = new ArrayList<>();
        for (ScanResult scan : scanResults) {
            if (!TextUtils.isEmpty(scan.SSID)) {
                filtered.add(scan);
            }
        }
        if (filtered.size() > MAX_SCAN_RESULTS) {
            // Example: 12 named results whose tenth and eleventh levels are -70 and whose twelfth
            // is -75. The loop below adds the eleventh, stops at the twelfth, and leaves 11.
            Collections.sort(filtered, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult lhs, ScanResult rhs) {
                    // Subtracting lhs from rhs orders the highest (least negative) level first.
                    return rhs.level - lhs.level;
                }
            });
            // keep the strongest results plus any that tie with the weakest one kept
            List<ScanResult> results = new ArrayList<>(filtered.subList(0, MAX_SCAN_RESULTS));
            int lastRssi = results.get(MAX_SCAN_RESULTS - 1).level;
            for (int i = MAX_SCAN_RESULTS; i < filtered.size(); i++) {
                ScanResult result = filtered.get(i);
                if (lastRssi <= result.level) {
                    results.add(result);
                } else {
                    break;
                }
            }
            filtered = results;
        }
        // The scan results are filtered before the current connection is read; both filters reach
        // the database through task.
        return new ScanReport(filterNewScanResults(context, filtered, task),
                filterNewConnection(context, getCurrentConnection(context), task));
    }

    /**
     * Returns null when there is no connection, or when a row with the same BSSID and SSID was
     * saved within the hour before the snapshot time. Otherwise it returns the snapshot unchanged
     * and queues it to be saved.
     */
    private static ConnectionSnapshot filterNewConnection(final Context context,
                                                          final ConnectionSnapshot snapshot,
                                                          final TrackingTask task) {
        if (snapshot == null) {
            return null;
        }
        final long timeMillis = snapshot.timeMillis;

        List<SavedWifi> wifis = task
                .withDatabase(new TaskRunner.DbTransaction<List<SavedWifi>, SavedWifiDatabase>() {
                    @Override
                    public List<SavedWifi> execute(SavedWifiDatabase db) {
                        return db.savedWifiDao().getSince(
                                timeMillis - TimeUnit.HOURS.toMillis(1));
                    }
                });
        boolean filtered = false;
        for (SavedWifi wifi : wifis) {
            if (isKnownConnection(snapshot.info, wifi)) {
                filtered = true;
                break;
            }
        }
        final List<SavedWifi> toSave = new ArrayList<>();
        ConnectionSnapshot result;
        if (!filtered) {
            result = snapshot;
            SavedWifi savedWifi = new SavedWifi();
            savedWifi.bssid = snapshot.info.getBSSID();
            savedWifi.ssid = snapshot.info.getSSID();
            savedWifi.date = timeMillis;
            toSave.add(savedWifi);
        } else {
            result = null;
        }

        // Runs even when toSave is empty, so old rows are still pruned. The delete uses the same
        // one-hour cutoff as the lookup, and the delete and insert commit together or not at all.
        task.withDatabase(new TaskRunner.DbTransaction<Void, SavedWifiDatabase>() {
            @Override
            public Void execute(final SavedWifiDatabase db) {
                db.beginTransaction();
                try {
                    db.savedWifiDao().deleteOlderThan(timeMillis - TimeUnit.HOURS.toMillis(1L));
                    db.savedWifiDao().insert(toSave);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return null;
            }
        });
        return result;
    }

    /**
     * A missing manager, a SecurityException and a null list all yield an empty list, so
     * collectScanReport can iterate without a null check.
     */
    private static List<ScanResult> getScanResults(final Context context) {
        WifiManager manager = getWifiManager(context);
        List<ScanResult> scanResults = null;
        if (manager != null) {
            try {
                scanResults = manager.getScanResults();
            } catch (SecurityException ignore) {
                // ignored
            }
        }
        if (scanResults == null) {
            return Collections.emptyList();
        }
        return scanResults;
    }

    private static WifiManager getWifiManager(final Context context) {
        // Taken from the application context, so the manager is not tied to the caller's context.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Unlike filterNewConnection, this method takes its cutoff and stored date from the current
     * time. A result is dropped if it matches any KnownWifi row newer than one hour; otherwise it
     * is kept and queued as a new row.
     */
    private static List<ScanResult> filterNewScanResults(Context context,
                                                         final List<ScanResult> scanResults,
                                                         final TrackingTask task) {
        final long timeMillis = new Date().getTime();

        List<KnownWifi> knownWifi = task
                .withSession(new TaskRunner.DbTransaction<List<KnownWifi>, DbSession>() {
                    @Override
                    public List<KnownWifi> execute(DbSession session) {
                        return session.knownWifiDao().findNewerThan(
                                timeMillis - TimeUnit.HOURS.toMillis(1));
                    }
                });


        final List<ScanResult> actualResults = new ArrayList<>();
        final List<KnownWifi> toSave = new ArrayList<>();
        // Matching is only against rows loaded before the loop, so two results with the same BSSID
        // and SSID in one list are both kept and both saved.
        for (ScanResult scanResult : scanResults) {
            boolean filtered = false;
            for (KnownWifi wifi : knownWifi) {
                if (isKnownScanResult(scanResult, wifi)) {
                    filtered = true;
                    break;
                }
            }
            if (!filtered) {
                actualResults.add(scanResult);
                KnownWifi wifi = new KnownWifi();
                wifi.bssid = scanResult.BSSID;
                wifi.ssid = scanResult.SSID;
                wifi.date = timeMillis;

                toSave.add(wifi);
            }
        }

        // Prunes rows older than the window and inserts the new ones in one transaction, even when
        // toSave is empty.
        task.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(final DbSession session) {
                session.beginTransaction();
                try {
                    session.knownWifiDao().deleteOlderThan(timeMillis - TimeUnit.HOURS.toMillis(1));
                    session.knownWifiDao().insert(toSave);
                    session.setTransactionSuccessful();
                } finally {
                    session.endTransaction();
                }
                return null;
            }
        });
        return actualResults;
    }

    /**
     * A missing WifiManager or a SecurityException counts as not started. When the scan does
     * start, the intent goes to AlarmIntentHelper.schedule with 10000 ms. A CanceledException on
     * the immediate send is ignored, so the caller gets no signal.
     */
    static void requestScan(Context context, PendingIntent scanPendingIntent) {
        WifiManager wifiManager = getWifiManager(context);
        boolean scanStarted = false;
        if (wifiManager != null) {
            try {
                scanStarted = wifiManager.startScan();
            } catch (SecurityException ignore) {
                // nop
            }
        }
        if (scanStarted) {
            AlarmIntentHelper
                    .schedule(context,
                            10000L,
                            scanPendingIntent);
        } else {
            try {
                // the scan did not start, so deliver the intent right away
                scanPendingIntent.send();
            } catch (PendingIntent.CanceledException ignore) {
                // nop
            }
        }
    }

    /**
     * A result with a null BSSID or SSID never matches, so it is always reported and saved.
     */
    private static boolean isKnownScanResult(ScanResult result, KnownWifi wifi) {
        final String bssid = result.BSSID;
        final String ssid = result.SSID;

        return bssid != null && ssid != null
                && bssid.equals(wifi.bssid) && ssid.equals(wifi.ssid);
    }

    /**
     * Compares the raw getSSID value, which is the same form filterNewConnection stores, so the
     * two sides are compared in the same format.
     */
    private static boolean isKnownConnection(WifiInfo info, SavedWifi savedWifi) {
        final String bssid = info.getBSSID();
        final String ssid = info.getSSID();

        return bssid != null && ssid != null
                && bssid.equals(savedWifi.bssid) && ssid.equals(savedWifi.ssid);
    }

    private static ConnectionSnapshot getCurrentConnection(final Context context) {
        WifiManager manager = getWifiManager(context);
        WifiInfo connection = null;
        if (manager != null) {
            try {
                connection = manager.getConnectionInfo();
            } catch (SecurityException ignore) {
                // ignored
            }
        }
        // The snapshot time is the wall clock at the moment the connection is read.
        if (connection != null) {
            return new ConnectionSnapshot(connection, System.currentTimeMillis());
        }
        return null;
    }
}
