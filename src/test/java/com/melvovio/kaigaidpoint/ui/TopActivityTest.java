package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixvano.android.dpointsdk.core.AppContext;
import com.melvovio.kaigaidpoint.TestRuns;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The top screen as the host of the app (J8): on its first start it initializes the point-card SDK
 * (its server stand-in) and hands the member's club number to the geofencing SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    @After
    public void tearDown() {
        TestRuns.end();
    }

    @Test
    public void firstStartInitializesThePointCardAndHandsOnTheClubNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().getPointDataStore().saveLogin("session-1", "1234567890123456");

        Screens.top();
        TestRuns.await(() -> "1234567890123456".equals(app.getSharedPreferences(
                "com.zalrotix.ex.id.preferences", Context.MODE_PRIVATE).getString("key_dpc_id", null)));
        assertTrue(PreferencesUtil.getIsDPointSDKInitialize(app));
        assertTrue(PreferencesUtil.isExecutedDPointSDKInitialize(app));
    }
}
