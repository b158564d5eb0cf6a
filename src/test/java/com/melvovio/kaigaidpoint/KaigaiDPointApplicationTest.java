package com.melvovio.kaigaidpoint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melvovio.kaigaidpoint.ui.NotificationSettingActivity;
import com.melvovio.kaigaidpoint.util.UserIdProviderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as it starts: a user id exists, and the app counts as in the foreground (which the splash
 * screen waits for) exactly while one of its screens is resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class KaigaiDPointApplicationTest {

    @Test
    public void startGivesUserIdAndTracksForeground() {
        KaigaiDPointApplication app = (KaigaiDPointApplication) RuntimeEnvironment.getApplication();
        assertNotNull(UserIdProviderUtil.getId(app));
        assertFalse(app.isAppForeground());

        ActivityController<NotificationSettingActivity> screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup();
        assertTrue(app.isAppForeground());
        screen.pause();
        assertFalse(app.isAppForeground());
    }
}
