package com.zalrotix.api.net.request;

import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.internal.http.HttpClient;

/**
 * An abstract class to access SDK's resources. Concrete implementation of this class
 * should be provided and passed to SDK using {@link #setInstance(SdkAccessor)} method before
 * any usage of SDK.
 */
public abstract class SdkAccessor {

    private static SdkAccessor INSTANCE;

    /**
     * Set a concrete accessor implementation.
     *
     * @throws IllegalArgumentException instance should not be null.
     * @throws IllegalStateException    INSTANCE should not be set already.
     */
    public static synchronized void setInstance(SdkAccessor instance) {
        // May be set once only; a second call throws, even with the same instance.
        if (instance == null) {
            throw new IllegalArgumentException("instance must not be null.");
        }
        if (INSTANCE != null) {
            throw new IllegalStateException("SdkAccessor is already initialized.");
        }
        SdkAccessor.INSTANCE = instance;
    }

    /**
     * Return {@link SdkAccessor} to communicate the SDK.
     *
     * @return {@link SdkAccessor} or null if GeofencingSdk not initialized.
     */
    static synchronized SdkAccessor getInstance() {
        // Loading GeofencingSdk with initialize=true runs its static initializers first; if they
        // call setInstance on this thread, the reentrant lock lets them through. INSTANCE can
        // still be null afterwards.
        if (INSTANCE == null) {
            try {
                Class.forName(GeofencingSdk.class.getName(), true, GeofencingSdk.class.getClassLoader());
            } catch (ClassNotFoundException ignore) {
            }
        }
        return INSTANCE;
    }

    protected abstract String getAppId();

    protected abstract String getApiKey();

    protected abstract String getSessionId();

    protected abstract HttpClient getHttpClient();

    protected abstract SharedPreferencesHelper getStorage();

    protected abstract HttpClient getExecutor();

}
