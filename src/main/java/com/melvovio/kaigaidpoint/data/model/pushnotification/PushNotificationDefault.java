/*
 * Plain push notification with only a title and a body; it posts on the default channel at
 * priority 0 and carries no extras.
 */
package com.melvovio.kaigaidpoint.data.model.pushnotification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.melvovio.kaigaidpoint.R;

public class PushNotificationDefault extends PushNotification {

    public PushNotificationDefault(String title, String body) {
        super(title, body);
    }

    @Override
    public PushNotificationChannel getChannel(Context context) {
        return new PushNotificationChannel(
                context.getString(R.string.default_notification_channel_id),
                context.getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    @Override
    public int getPriority() {
        // This is lower than the 2 that PushNotificationService returns.
        return 0;
    }

    @Override
    public Bundle bundle() {
        // A fresh, empty Bundle on each call, so no extra data travels with this notification.
        return new Bundle();
    }

}
