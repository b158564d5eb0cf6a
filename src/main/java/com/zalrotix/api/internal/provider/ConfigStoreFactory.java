/*
 * Hands out a new ConfigStore for the given context on each call; nothing is cached or shared.
 */
package com.zalrotix.api.internal.provider;

import android.content.Context;

import com.zalrotix.api.internal.config.ConfigStore;

public final class ConfigStoreFactory {

    private ConfigStoreFactory() {
    }

    public static ConfigStore getStore(Context context) {
        return new ConfigStore(context);
    }
}
