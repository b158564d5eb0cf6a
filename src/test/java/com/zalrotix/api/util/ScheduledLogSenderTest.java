package com.zalrotix.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.melvovio.kaigaidpoint.standin.StandInServer;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.GeofencingSdkSettings;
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
 * The hourly log sender as AplFenceManager starts it: its periodic job uploads the stored event
 * log (send_log) to the server stand-in and removes what was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledLogSenderTest {

    @Test
    public void theJobUploadsTheStoredEventLog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the Application's SDK start first (two queued common-id broadcasts would share Robolectric's one receiver)
        shadowOf(Looper.getMainLooper()).idle();
        GeofencingSdk.initialize(context, new GeofencingSdkSettings.Builder()
                .setApiKey("YOUR_API_KEY").setMaxLogCount(0L).build());
        String marker = "marker-" + UUID.randomUUID();
        LogEntry entry = new LogEntry();
        entry.setTag("test");
        entry.setMessage(marker);
        EventLogger.log(context, entry);

        ScheduledLogSender.start(context, new ScheduledLogSenderSettings.Builder()
                .setSendInterval(3600000).setJobId(1004).build());
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(1004);
        assertEquals(SendLogJobService.class.getName(), job.getService().getClassName());
        assertEquals(3600000, job.getIntervalMillis());

        assertTrue(Robolectric.setupService(SendLogJobService.class).onStartJob(null));
        long end = System.currentTimeMillis() + 20000;
        while (!StandInServer.received("send_log").toString().contains(marker) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(StandInServer.received("send_log").toString().contains(marker));
        shadowOf(Looper.getMainLooper()).idle();
        for (Entry stored : EventStoreProvider.getInstance(context).getEventStore().loadAll()) {
            assertFalse(stored.toJson().toString().contains(marker));
        }

        ScheduledLogSender.stop(context);
        assertNull(scheduler.getPendingJob(1004));
    }
}
