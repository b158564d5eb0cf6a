package com.ixvano.android.dpointsdk.analytics;

import com.ixvano.android.dpointsdk.AnalyticsTracker;

/**
 * Hands the SDK's analytics events to the app's {@link AnalyticsTracker}, when it gave one.
 */
public final class Analytics {
    private static AnalyticsTracker tracker;

    private Analytics() {
    }

    public static void setTracker(AnalyticsTracker analyticsTracker) {
        tracker = analyticsTracker;
    }

    /** An event on a screen: action and label. */
    public static void sendEvent(String screen, String action, String label) {
        trackEvent(screen, action, label);
    }

    /** An event on a web page of a screen; the page's url is the label. */
    public static void sendDetailedEvent(String screen, String action, String page, String url, Object extra) {
        trackEvent(screen, action, url != null ? url : page);
    }

    public static void trackEvent(String category, String action, String label) {
        if (tracker != null && category != null) {
            tracker.sendEventTracking(category, action, label);
        }
    }

    public static void sendScreen(String screen) {
        if (tracker != null && screen != null) {
            tracker.sendScreenTracking(screen);
        }
    }
}
