/*
 * Push notification that carries routing data (a transition, a classification, a URL and a
 * document id) and posts on the service channel at priority 2. bundle() packs the four values as
 * strings under the public *_KEY constants. Code that receives the bundle must read them back with
 * those same constants.
 */
package com.melvovio.kaigaidpoint.data.model.pushnotification.service;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.pushnotification.PushNotification;
import com.melvovio.kaigaidpoint.data.model.pushnotification.PushNotificationChannel;

public class PushNotificationService extends PushNotification {

    private final String transition;
    private final String classification;
    private final String url;
    private final String documentId;
    /**
     * bundle() and every reader must use these constants; a reader using its own literal would get
     * null as soon as a key string changes.
     */
    public static final String TRANSITION_KEY = "transition";
    public static final String CLASSIFICATION_KEY = "classification";
    public static final String URL_KEY = "url";
    public static final String ID_KEY = "id";

    public PushNotificationService(String title, String body, String transition, String classification, String url, String documentId) {
        super(title, body);
        this.transition = transition;
        this.classification = classification;
        this.url = url;
        this.documentId = documentId;
    }

    @Override
    public PushNotificationChannel getChannel(Context context) {
        // Uses the service channel id and name resources instead of the default ones used by
        // PushNotificationDefault and PushNotificationLocation.
        return new PushNotificationChannel(
                context.getString(R.string.service_notification_channel_id),
                context.getString(R.string.service_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    @Override
    public int getPriority() {
        // This is higher than the 0 returned by PushNotificationDefault and
        // PushNotificationLocation.
        return 2;
    }

    @Override
    public Bundle bundle() {
        final Bundle bundle = new Bundle();
        // A null field is stored as null and comes back as null from getString with the same key.
        bundle.putString(TRANSITION_KEY, transition);
        bundle.putString(CLASSIFICATION_KEY, classification);
        bundle.putString(URL_KEY, url);
        bundle.putString(ID_KEY, documentId);
        return bundle;
    }

}
