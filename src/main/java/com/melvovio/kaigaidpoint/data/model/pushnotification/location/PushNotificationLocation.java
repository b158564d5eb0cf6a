package com.melvovio.kaigaidpoint.data.model.pushnotification.location;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.pushnotification.PushNotification;
import com.melvovio.kaigaidpoint.data.model.pushnotification.PushNotificationChannel;

import java.util.Date;

/**
 * Notification built from a zalrotix push. It shares the default channel and priority 0 with
 * PushNotificationDefault.
 */
public class PushNotificationLocation extends PushNotification {

    /**
     * Key under which bundle() stores the zalrotix notification. Readers must look it up with this
     * same constant.
     */
    public static final String PUSH_NOTIFICATION_KEY = "location_push_notification";
    private final String contentType;
    private final String url;
    private final Date date;
    private final com.zalrotix.api.pushlib.PushNotification pushNotification;

    public PushNotificationLocation(String title, String body,
                                    String contentType, String url, Date date, com.zalrotix.api.pushlib.PushNotification pushNotification) {
        super(title, body);
        this.contentType = contentType;
        this.url = url;
        this.date = date;
        this.pushNotification = pushNotification;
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
        return 0;
    }

    /**
     * Only the wrapped zalrotix object goes into the bundle. contentType, url and date stay
     * available through the getters but are not passed along.
     */
    @Override
    public Bundle bundle() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(PUSH_NOTIFICATION_KEY, pushNotification);
        return bundle;
    }

    public String getContentType() {
        return contentType;
    }

    public String getUrl() {
        return url;
    }

    public Date getDate() {
        return date;
    }

}
