package com.zalrotix.core.geofencing.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.standin.StandInServer;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.data.TrackLog;
import com.zalrotix.api.internal.db.DatabaseProvider;
import com.zalrotix.core.geofencing.tracking.log.SendTrackLogJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Continuous detection as the app starts it (AplFenceManager): a location fix becomes a stored track log,
 * also after BLE scans that ended without a result; a beacon a scan saw goes into the next log; the
 * hourly job uploads the logs to the log collection stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousDetectionTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private final LocationManager locationManager = context.getSystemService(LocationManager.class);

    private final BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();

    @Before
    public void setUp() {
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void restore() {
        ShadowAlarmManager.setAutoSchedule(false);
    }

    @Test
    public void locationsAndBeaconsAreLoggedAndUploaded() throws Exception {
        assertEquals(SendTrackLogJobService.class.getName(), startDetection().getPendingJob(4).getService().getClassName());

        // The loop's BLE scan ends without a result (its alarm).
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        for (int i = 0; i < 120 && scanner.getActiveScans().isEmpty(); i++) {
            reportFix();
        }
        for (int i = 0; i < 10 && !scanner.getActiveScans().isEmpty(); i++) {
            reportFix();
        }
        assertTrue(scanner.getActiveScans().isEmpty());
        // Later scans see iBeacons (a new one each time: one seen in the last hour is left out):
        // the next track log holds the last scan's.
        byte[] iBeacon = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
                (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
                0x00, 0x0A, 0x01, 0x00, (byte) 0xC5};
        String logged = "\"ble\":{\"devices\":[{\"type\":\"iBeacon\",\"uuid\":\"e2c56db5-dffb-48d2-b060-d0f5a71096e0\"";
        for (int i = 0; i < 120 && !storedLogs().toString().contains(logged); i++) {
            iBeacon[28] = (byte) i;
            ArrayList<ScanResult> beacon = new ArrayList<>(List.of(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                    ScanRecord.parseFromBytes(iBeacon), -67, SystemClock.elapsedRealtimeNanos())));
            for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
                scan.pendingIntent().send(context, 0, new Intent().putParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT", beacon));
            }
            reportFix();
        }
        assertTrue(storedLogs().toString(), storedLogs().toString().contains(logged));

        assertTrue(Robolectric.setupService(SendTrackLogJobService.class).onStartJob(null));
        long end = System.currentTimeMillis() + 20000;
        while (!StandInServer.received("clctlog").toString().contains("35.681236") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(StandInServer.received("clctlog").toString().contains("35.681236"));
        for (int i = 0; i < 100 && !storedLogs().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(0, storedLogs().size());
    }

    @Test
    public void savedWifiLeftAtAnotherVersionStillTakesTheConnection() throws Exception {
        // The saved connections' file is at another schema version than the SDK's.
        SQLiteDatabase file = context.openOrCreateDatabase("com.appfence.db.savedwifi.db", Context.MODE_PRIVATE, null);
        file.execSQL("CREATE TABLE `SavedConnectWifi` (`bssid` TEXT, `ssid` TEXT, `date` INTEGER, PRIMARY KEY(`bssid`))");
        file.setVersion(2);
        file.close();
        startDetection();
        // The loop's Wi-Fi result goes into the next track log with the current connection.
        for (int i = 0; i < 200 && !storedLogs().toString().contains("\"connected\""); i++) {
            reportFix();
        }
        assertTrue(storedLogs().toString(), storedLogs().toString().contains("\"connected\""));
    }

    /**
     * Starts continuous detection as the app does, with location granted, and waits for its track
     * log upload job.
     */
    private JobScheduler startDetection() throws InterruptedException {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferencesUtil.setLocationApproval(context, true);
        // The app's start (KaigaiDPointApplication) has initialized the SDK and its scan settings.
        shadowOf(Looper.getMainLooper()).idle();

        AplFenceManager.getInstance().stopContinuousDetection();
        AplFenceManager.getInstance().startContinuousDetection(context);
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        for (int i = 0; i < 500 && jobs.getPendingJob(4) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return jobs;
    }

    /**
     * The device reports its fix every 5 s while the scan loop runs; the loop's location request
     * takes one, and the report with the scans around it is stored.
     */
    private void reportFix() throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.681236);
        fix.setLongitude(139.767125);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(20);
    }

    private List<String> storedLogs() {
        DbSession session = DatabaseProvider.openDbSession(context);
        try {
            List<String> bodies = new ArrayList<>();
            for (TrackLog log : session.getLogTable().findAll()) {
                bodies.add(log.body);
            }
            return bodies;
        } finally {
            session.close();
        }
    }
}
