package com.ixvano.android.dpointsdk;

/**
 * Settings of the SDK, given by the app before {@link #build()}.
 */
public interface SdkContextBuilderInterface {
    /** The store (partner app) id the SDK's requests carry. */
    SdkContextBuilderInterface setStoreId(String storeId);

    /** The store token the SDK's requests carry. */
    SdkContextBuilderInterface setStoreToken(String storeToken);

    /** The lowest android.util.Log level the SDK logs. */
    SdkContextBuilderInterface setLogLevel(int logLevel);

    /** Seconds the card screen keeps the screen at full brightness. */
    SdkContextBuilderInterface setBrightnessMaxTime(int seconds);

    /** Where the SDK's analytics events go. */
    SdkContextBuilderInterface setAnalyticsTracker(AnalyticsTracker tracker);

    /**
     * @return the SDK, set up with these settings
     */
    SdkContextInterface build();
}
