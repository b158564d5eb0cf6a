package com.zalrotix.core.geofencing.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.melvovio.kaigaidpoint.standin.StandInServer;
import com.zalrotix.api.ContinuousDetectionServices;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.GeofencingSdkSettings;
import com.zalrotix.api.GeofencingServices;
import com.zalrotix.api.client.ContinuousDetectionSettings;
import com.zalrotix.api.client.ScanManagerSettings;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.DatabaseProvider;
import com.zalrotix.api.task.Task;
import com.zalrotix.core.geofencing.tracking.log.SendTrackLogJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/**
 * Continuous detection as AplFenceManager starts it: a location fix becomes a stored track log,
 * and the hourly job uploads it to the log collection stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousDetectionTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void restore() {
        System.clearProperty("robolectric.bindRealServices");
        ShadowAlarmManager.setAutoSchedule(false);
    }

    @Test
    public void aLocationIsLoggedAndUploaded() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        context.getSystemService(WifiManager.class).setWifiEnabled(true);
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the Application's SDK start first (two queued common-id broadcasts would share Robolectric's one receiver)
        shadowOf(Looper.getMainLooper()).idle();
        await(GeofencingSdk.initialize(context, new GeofencingSdkSettings.Builder()
                .setApiKey("YOUR_API_KEY").setMaxLogCount(0L).build()));
        await(GeofencingServices.getScanManagerClient(context).setSettings(new ScanManagerSettings.Builder()
                .setLocationRequestInterval(300000L).setWifiScanInterval(60000L)
                .setBeaconScanInterval(60000L).setWifiScanMethod(3).build()));

        await(ContinuousDetectionServices.getContinuousDetectionClient(context)
                .startMonitoring(new ContinuousDetectionSettings.Builder().setJobId(4).build()));
        assertEquals(SendTrackLogJobService.class.getName(),
                context.getSystemService(JobScheduler.class).getPendingJob(4).getService().getClassName());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.681236);
        fix.setLongitude(139.767125);
        fix.setAccuracy(8f);
        // The device reports its fix every 5 s while the scan loop runs; the loop's location
        // request takes one, its Wi-Fi scan follows, and the report is stored.
        for (int i = 0; i < 120 && storedLogs() == 0; i++) {
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(20);
        }
        assertEquals(1, storedLogs());

        assertTrue(Robolectric.setupService(SendTrackLogJobService.class).onStartJob(null));
        long end = System.currentTimeMillis() + 20000;
        while (!StandInServer.received("clctlog").toString().contains("35.681236") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(StandInServer.received("clctlog").toString().contains("35.681236"));
        for (int i = 0; i < 100 && storedLogs() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, storedLogs());
    }

    private int storedLogs() {
        DbSession session = DatabaseProvider.openDbSession(context);
        try {
            return session.getLogTable().findAll().size();
        } finally {
            session.close();
        }
    }

    /**
     * Runs the main looper until the task reports; returns its result or throws its exception.
     */
    @SuppressWarnings("unchecked")
    private static <T> T await(Task<T> task) throws Exception {
        final Object[] outcome = new Object[2];
        task.addOnSuccessListener(result -> outcome[0] = new Object[] {result})
                .addOnFailureListener(e -> outcome[1] = e);
        long end = System.currentTimeMillis() + 20000;
        while (outcome[0] == null && outcome[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (outcome[1] != null) {
            throw (Exception) outcome[1];
        }
        assertNotNull("the task did not complete", outcome[0]);
        return (T) ((Object[]) outcome[0])[0];
    }
}
