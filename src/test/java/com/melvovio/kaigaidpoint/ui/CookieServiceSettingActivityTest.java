package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.adjust.sdk.Adjust;
import com.facebook.FacebookSdk;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

/**
 * The tracking opt-out from the settings menu: switching it off records the choice and turns off
 * Adjust, geofencing (its jobs) and the Facebook SDK's automatic start and event logging; switching
 * it on turns them all on again. (Analytics collection is switched with them; Firebase keeps its
 * first application for the whole test JVM, so its stored switch can't be read back here.)
 */
@RunWith(RobolectricTestRunner.class)
public class CookieServiceSettingActivityTest {
    private static final Set<Integer> RUNNING = Set.of(4, 1001, 1002, 1003, 1004);
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchTurnsTrackingOffAndOn() throws Exception {
        // location allowed: the start runs geofencing, a job for each feature (continuous detection 4, GPS mesh
        // 1001, Wi-Fi nearby 1002, iBeacon mesh 1003, log sender 1004); stopped, Wi-Fi nearby leaves its job to idle
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferencesUtil.setLocationApproval(app, true);
        AplFenceManager.prepareAndStartGeofencing(app);
        awaitTracking(true);

        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        Intent opened = NotificationSettingActivityTest.openSettingRow(settings, 6);
        CookieServiceSettingActivity screen = Robolectric.buildActivity(CookieServiceSettingActivity.class, opened).setup().get();
        CompoundButton theSwitch = screen.findViewById(R.id.switch_cookieservicesetting_cookie);
        assertTrue(theSwitch.isChecked());

        theSwitch.performClick();
        assertTrue(PreferencesUtil.getThirPartyTrackingDisabled(app));
        awaitTracking(false);

        theSwitch.performClick();
        assertFalse(PreferencesUtil.getThirPartyTrackingDisabled(app));
        awaitTracking(true);
    }

    /** Waits until the SDKs (Adjust and the job scheduler work on their own threads) show the state. */
    private void awaitTracking(boolean on) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !tracking(on) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(on, Adjust.isEnabled());
        assertEquals(on, FacebookSdk.getAutoInitEnabled());
        assertEquals(on, FacebookSdk.getAutoLogAppEventsEnabled());
        assertEquals(on ? RUNNING : Set.of(1002), geofencingJobs());
    }

    private boolean tracking(boolean on) {
        return Adjust.isEnabled() == on && geofencingJobs().equals(on ? RUNNING : Set.of(1002));
    }

    private Set<Integer> geofencingJobs() {
        Set<Integer> jobs = new TreeSet<>();
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getService().getClassName().startsWith("com.zalrotix")) {
                jobs.add(job.getId());
            }
        }
        return jobs;
    }
}
