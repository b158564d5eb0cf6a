/*
 * Checks that AplFenceManager schedules the log upload as JobScheduler job 1004, repeating hourly.
 * Running SendLogJobService must send a freshly logged entry to StandInServer under send_log and
 * then drop it from the event store, and stopping must remove the job. The upload runs off the
 * test thread, so both the server receipt and the store removal are polled with deadlines.
 */
package com.zalrotix.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;

import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.standin.StandInServer;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.log.EventStoreProvider;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.storage.Entry;
import com.zalrotix.core.geofencing.log.SendLogJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The hourly log sender as the app starts it (AplFenceManager): its periodic job uploads the stored
 * event log (send_log) to the server stand-in and removes what was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledLogSenderTest {

    @Test
    public void theJobUploadsTheStoredEventLog() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission and location approval are set before the main looper runs the app's queued
        // start.
        PreferencesUtil.setLocationApproval(context, true);
        // The app's start (KaigaiDPointApplication) has initialized the SDK.
        shadowOf(Looper.getMainLooper()).idle();
        // A random marker keeps earlier log entries or earlier uploads from satisfying the
        // searches below.
        String marker = "marker-" + UUID.randomUUID();
        LogEntry entry = new LogEntry();
        entry.setTag("test");
        entry.setMessage(marker);
        EventLogger.log(context, entry);

        AplFenceManager manager = AplFenceManager.getInstance();
        // Stopping first means the job checked below is the one this start schedules.
        manager.stopScheduledLogging(context);
        manager.startScheduledLogging(context);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(1004);
        assertEquals(SendLogJobService.class.getName(), job.getService().getClassName());
        // 3600000 ms is one hour.
        assertEquals(3600000, job.getIntervalMillis());

        // A true return from onStartJob means the work goes on after the call returns, hence the
        // polling below.
        assertTrue(Robolectric.setupService(SendLogJobService.class).onStartJob(null));
        long end = System.currentTimeMillis() + 20000;
        while (!StandInServer.received("send_log").toString().contains(marker) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(StandInServer.received("send_log").toString().contains(marker));
        // What the server took is removed from the store.
        for (int i = 0; i < 200 && stored(context, marker); i++) {
            Thread.sleep(50);
        }
        assertFalse(stored(context, marker));

        manager.stopScheduledLogging(context);
        assertNull(scheduler.getPendingJob(1004));
    }

    /**
     * Serializes every stored entry to JSON and looks for the marker as a substring.
     */
    private static boolean stored(Application context, String marker) {
        for (Entry entry : EventStoreProvider.getInstance(context).getEventStore().loadAll()) {
            if (entry.toJson().toString().contains(marker)) {
                return true;
            }
        }
        return false;
    }
}
