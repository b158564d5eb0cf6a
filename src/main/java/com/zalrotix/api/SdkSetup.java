/*
 * Supplies request settings by looking each one up from GeofencingSdk.getInstance() at call time.
 * Nothing is cached, so the values follow whatever instance getInstance returns.
 */
package com.zalrotix.api;

import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.net.request.SdkAccessor;

/**
 * The SdkAccessor GeofencingSdk installs for the api.net requests; it reads the initialized SDK
 * instance.
 */
final class SdkSetup extends SdkAccessor {

    @Override
    protected String getAppId() {
        GeofencingSdk sdk = GeofencingSdk.getInstance();
        // The app id comes from the manifest meta-data com.zalrotix.api.APP_ID, not from the SDK
        // settings.
        return ServiceCallback.getMetaData(sdk.getContext(), "APP_ID");
    }

    @Override
    protected String getApiKey() {
        return GeofencingSdk.getInstance().getSettingsKey();
    }

    @Override
    protected String getSessionId() {
        return ServiceCallback.getSession(GeofencingSdk.getInstance());
    }

    @Override
    protected HttpClient getHttpClient() {
        return HttpClient.getInstance();
    }

    @Override
    protected SharedPreferencesHelper getStorage() {
        return GeofencingSdk.getInstance().getConfigStore();
    }

    @Override
    protected HttpClient getExecutor() {
        // The executor is the same HttpClient singleton that getHttpClient returns.
        return HttpClient.getInstance();
    }
}
