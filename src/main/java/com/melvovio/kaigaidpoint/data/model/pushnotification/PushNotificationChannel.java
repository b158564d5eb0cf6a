package com.melvovio.kaigaidpoint.data.model.pushnotification;

/**
 * The notification channel a notification is posted on: id, user-visible name and importance
 * (a NotificationManager.IMPORTANCE_* value).
 */
public class PushNotificationChannel {

    private final String id;
    private final String name;
    private final int importance;

    public PushNotificationChannel(String id, String name, int importance) {
        this.id = id;
        this.name = name;
        this.importance = importance;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImportance() {
        return importance;
    }
}
