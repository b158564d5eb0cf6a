package com.zalrotix.api.internal.config;

import android.content.Context;

import com.zalrotix.api.internal.util.SharedPreferencesHelper;

/**
 * The SDK's configuration values, in their own preferences file.
 */
public class ConfigStore extends SharedPreferencesHelper {

    public ConfigStore(Context context) {
        super(context, "com.zalrotix.config.preferences");
    }
}
