package com.melvovio.kaigaidpoint.data.model.pushnotification;

import android.content.Context;
import android.os.Bundle;

/**
 * A notification the app shows: its text, the channel and priority it is posted with, and the extras
 * that the notification's tap hands to the splash screen.
 */
public abstract class PushNotification {

    private final String title;
    private final String content;

    public PushNotification(String title, String body) {
        this.title = title;
        this.content = body;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public abstract PushNotificationChannel getChannel(Context context);

    public abstract int getPriority();

    public abstract Bundle bundle();
}
