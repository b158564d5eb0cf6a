/*
 * Checks that the push switch controls whether notifications are shown. Row 0 of the settings list
 * opens the screen, and the switch starts on. The test then calls FirebaseCloudMessagingService
 * directly with a hand-built RemoteMessage while the shadow NotificationManager counts what gets
 * posted. openSettingRow is shared: the location and privacy tests open other rows the same way.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.firebase.FirebaseCloudMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push notifications turned off and on again from the settings menu: while the switch is off,
 * FirebaseCloudMessagingService drops what arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Test
    public void switchFromSettingsMenuDropsPushesWhileOff() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        Intent opened = openSettingRow(settings, 0);
        assertEquals(NotificationSettingActivity.class.getName(), opened.getComponent().getClassName());

        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class, opened).setup().get();
        CompoundButton theSwitch = activity.findViewById(R.id.switch_notificationsetting_push);
        assertTrue(theSwitch.isChecked());
        theSwitch.performClick();

        // setupService creates the service without any real message delivery, so onMessageReceived
        // can be called synchronously and its effect checked straight after.
        FirebaseCloudMessagingService service = Robolectric.setupService(FirebaseCloudMessagingService.class);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(push());
        // No posted notification after a message means the service read the off switch before
        // posting.
        assertEquals(0, shadowOf(manager).size());

        theSwitch.performClick();
        service.onMessageReceived(push());
        // After the switch is turned back on there is one notification. The dropped message is not
        // replayed, so the count goes from 0 to 1, not 2.
        assertEquals(1, shadowOf(manager).size());
    }

    /**
     * Taps the row at the given adapter position and returns the intent it started. It does not
     * start the activity; callers build it from the intent.
     */
    static Intent openSettingRow(SettingActivity settings, int position) {
        RecyclerView rows = settings.findViewById(R.id.recyclerview_setting_setting);
        // Idling the main looper lets the RecyclerView lay out its rows. Without this,
        // findViewHolderForAdapterPosition returns null and the click throws.
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * RemoteMessage reads its notification title and body from the gcm.notification keys, so
     * getNotification() is non-null for this message.
     */
    private static RemoteMessage push() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "Spring sale");
        bundle.putString("gcm.notification.body", "Double points this week");
        return new RemoteMessage(bundle);
    }
}
