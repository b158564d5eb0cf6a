package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push switch: it shows and sets the app-wide push setting that FirebaseCloudMessagingService
 * reads before it shows a message.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Before
    public void setUp() {
        FirebaseManager.getInstance().initFirebase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void switchTurnsPushNotificationsOffAndOn() {
        NotificationSettingActivity activity = Robolectric.setupActivity(NotificationSettingActivity.class);
        CompoundButton theSwitch = activity.findViewById(R.id.switch_notificationsetting_push);
        assertTrue(theSwitch.isChecked());

        theSwitch.performClick();
        assertFalse(PreferencesUtil.getPushNotification(activity));

        // Shown as stored when the screen is opened again.
        NotificationSettingActivity again = Robolectric.setupActivity(NotificationSettingActivity.class);
        CompoundButton againSwitch = again.findViewById(R.id.switch_notificationsetting_push);
        assertFalse(againSwitch.isChecked());
        againSwitch.performClick();
        assertTrue(PreferencesUtil.getPushNotification(again));
    }
}
