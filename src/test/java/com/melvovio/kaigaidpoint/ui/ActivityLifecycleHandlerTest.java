package com.melvovio.kaigaidpoint.ui;

import static com.melvovio.kaigaidpoint.TestRuns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.zalrotix.api.internal.app.AppStateMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/**
 * The app's lifecycle watcher, registered by the Application: a device language other than the
 * app's restarts the app at the splash screen; the app's screens coming and going are reported to
 * the geofencing SDK; a location permission granted or withdrawn while away starts or stops
 * geofencing when a screen comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void languageChangeRestartsAtSplash() {
        PreferencesUtil.setLanguage(app, "ko-KR");
        Robolectric.buildActivity(AppInformationActivity.class).setup();

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, restart.getFlags() & newTask);
    }

    @Test
    public void reportsForegroundAndFollowsThePermission() throws Exception {
        PreferencesUtil.setLanguage(app, Locale.getDefault().toLanguageTag());
        ActivityController<AppInformationActivity> screen = Robolectric.buildActivity(AppInformationActivity.class).setup();
        // reported once the Application's SDK start completes (it waits for the common id)
        await(() -> AppStateMonitor.getInstance().getState(app) == AppStateMonitor.State.FOREGROUND);
        screen.pause().stop();
        assertEquals(AppStateMonitor.State.BACKGROUND, AppStateMonitor.getInstance().getState(app));

        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferencesUtil.setLocationApproval(app, true);
        screen.resume();
        // the scheduled log sender's job: the last step of the geofencing start
        await(() -> jobs.getPendingJob(1004) != null);

        screen.pause();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.resume();
        assertNull(jobs.getPendingJob(1004));
    }
}
