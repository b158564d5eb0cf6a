package com.zalrotix.api.internal.component;

import android.content.Context;

import com.zalrotix.api.internal.cache.CacheStorage;
import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;

/**
 * The SDK's shared stores, on the context the SDK was started with; made before the start it
 * throws IllegalStateException.
 */
public class ComponentRegistry {

    private final Context context;

    public ComponentRegistry() {
        context = new DeviceInfo().getContext();
    }

    /**
     * @return the SDK's cache preferences
     */
    public SharedPreferencesHelper getPreferenceStore() {
        return new SharedPreferencesHelper(context, "com.appfence.cache.preferences");
    }

    public CacheStorage getCacheStorage() {
        return new CacheStorage(context);
    }
}
