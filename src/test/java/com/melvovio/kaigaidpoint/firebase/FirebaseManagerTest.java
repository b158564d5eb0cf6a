package com.melvovio.kaigaidpoint.firebase;

import android.app.Application;

import com.melvovio.kaigaidpoint.data.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Analytics as the app starts it: Firebase initialised from the app's google-services values, then
 * events and screen views logged through it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initFirebaseThenLogsEvents() {
        FirebaseManager manager = FirebaseManager.getInstance();
        manager.initFirebase(app);

        manager.logEvent(FirebaseManager.EVENT_LAUNCH_APPLICATION, null);
        manager.screenView(Constants.VIEW_NAME.SPLASH);
    }
}
