package com.ixvano.android.dpointsdk;

/**
 * Receives the SDK's analytics events and screen views; the app hands one in through
 * {@link SdkContextBuilderInterface#setAnalyticsTracker(AnalyticsTracker)}.
 */
public interface AnalyticsTracker {
    /**
     * An event: category (the SDK screen or "SDK_APIResult"), action and label.
     */
    void sendEventTracking(String category, String action, String label);

    /**
     * A screen of the SDK was shown.
     */
    void sendScreenTracking(String screenName);
}
