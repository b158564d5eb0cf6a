package com.zalrotix.core.geofencing.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.standin.StandInServer;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.zalrotix.api.internal.data.DbSession;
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

import java.time.Duration;

/**
 * Continuous detection as the app starts it (AplFenceManager): a location fix becomes a stored track log,
 * and the hourly job uploads it to the log collection stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousDetectionTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void restore() {
        ShadowAlarmManager.setAutoSchedule(false);
    }

    @Test
    public void aLocationIsLoggedAndUploaded() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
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
        assertEquals(SendTrackLogJobService.class.getName(), jobs.getPendingJob(4).getService().getClassName());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.681236);
        fix.setLongitude(139.767125);
        fix.setAccuracy(8f);
        // The device reports its fix every 5 s while the scan loop runs; the loop's location
        // request takes one, and the report with the scans around it is stored.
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
}
