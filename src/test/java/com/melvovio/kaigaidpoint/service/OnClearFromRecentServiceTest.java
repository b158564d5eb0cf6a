/*
 * Launches the app through AppHost, then finds the start of OnClearFromRecentService among the
 * service intents the app recorded. It drives that service itself with the same intent and removes
 * its task.
 */
package com.melvovio.kaigaidpoint.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melvovio.kaigaidpoint.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recent-apps watcher: the launch's splash screen starts it, and when the user swipes the app's
 * task away it logs the shutdown and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class OnClearFromRecentServiceTest {

    @Test
    public void splashStartsItAndItStopsWithTheTask() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.launch();
        Intent started = shadowOf(app).getNextStartedService();
        // Skips the other services the launch started, in order; a null means none is left, and
        // the assertNotNull below then fails.
        while (started != null && !started.getComponent().getClassName().equals(OnClearFromRecentService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);

        // The recorded start only holds the intent, so the service is built from it and taken
        // through create and startCommand before its task is removed.
        OnClearFromRecentService service = Robolectric.buildService(OnClearFromRecentService.class, started)
                .create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent(Intent.ACTION_MAIN));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
