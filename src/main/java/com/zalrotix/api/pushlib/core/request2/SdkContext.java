/*
 * Process-wide holder for the SDK's configuration. setInstance registers an implementation and
 * getInstance returns it, both synchronized on the class. The abstract getters supply the client
 * and app ids, app secret, project id, preferences and HTTP client that requests read.
 */
package com.zalrotix.api.pushlib.core.request2;

import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.internal.http.HttpClient;

public abstract class SdkContext {

    private static SdkContext instance;

    /**
     * Replaces any earlier instance; passing null clears it.
     */
    public static synchronized void setInstance(final SdkContext newInstance) {
        instance = newInstance;
    }

    static synchronized SdkContext getInstance() {
        // When nothing is registered, forcing GeofencingSdk's class to initialize gives it a
        // chance to call setInstance; a class that is already initialized does not run its
        // initializer again.
        if (null == instance) {
            try {
                // loading the SDK class is expected to register the instance
                Class.forName(GeofencingSdk.class.getName(), true, GeofencingSdk.class.getClassLoader());
            } catch (ClassNotFoundException e) {
            }
        }
        // Can still be null, and callers in this package then throw on their first use of the
        // result.
        return instance;
    }

    public abstract String getClientId();

    protected abstract String getAppId();

    protected abstract String getAppSecret();

    protected abstract String getProjectId();

    protected abstract SharedPreferencesHelper getPreferences();

    protected abstract SharedPreferencesHelper getSecurePreferences();

    protected abstract HttpClient getHttpClient();

}
