/*
 * Stores the SDK settings in fields through chained setters, each of which returns the same
 * builder. build() passes them all at once to the one AppContext. Nothing is checked here;
 * incomplete settings only show later, when initialize returns false.
 */
package com.ixvano.android.dpointsdk;

import android.content.Context;
import android.util.Log;

import com.ixvano.android.dpointsdk.core.AppContext;

/**
 * Collects the SDK settings and hands them to the SDK's single {@link AppContext}.
 */
public class SdkContextBuilder implements SdkContextBuilderInterface {
    private final Context context;
    private String storeId;
    private String storeToken;
    /**
     * Defaults to warnings and above when setLogLevel is never called. The brightness time
     * defaults to 0, so the card screen's restore timer is posted with no delay.
     */
    private int logLevel = Log.WARN;
    private int brightnessMaxTime;
    private AnalyticsTracker tracker;

    public SdkContextBuilder(Context context) {
        // The application context is kept, so an activity passed in is not held by the builder.
        this.context = context.getApplicationContext();
    }

    @Override
    public SdkContextBuilderInterface setStoreId(String storeId) {
        this.storeId = storeId;
        return this;
    }

    @Override
    public SdkContextBuilderInterface setStoreToken(String storeToken) {
        this.storeToken = storeToken;
        return this;
    }

    @Override
    public SdkContextBuilderInterface setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    @Override
    public SdkContextBuilderInterface setBrightnessMaxTime(int seconds) {
        this.brightnessMaxTime = seconds;
        return this;
    }

    @Override
    public SdkContextBuilderInterface setAnalyticsTracker(AnalyticsTracker tracker) {
        this.tracker = tracker;
        return this;
    }

    @Override
    public SdkContextInterface build() {
        // Every build reuses the same instance and overwrites its earlier settings. It also
        // replaces the data store and clears the login-screen flag.
        AppContext appContext = AppContext.getInstance();
        appContext.setUp(context, storeId, storeToken, logLevel, brightnessMaxTime, tracker);
        return appContext;
    }
}
