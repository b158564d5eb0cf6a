package com.zalrotix.api.pushlib;

import com.zalrotix.api.internal.core.LibraryContext;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.pushlib.core.request2.SdkContext;

/**
 * Adapts LibraryContext to the SdkContext contract. Every getter forwards to the settings object
 * given at construction, and nothing is cached here, so each call reads it again.
 */
final class SettingsDelegate extends SdkContext {

    private LibraryContext settings;

    SettingsDelegate(LibraryContext settings) {
        this.settings = settings;
    }

    @Override
    protected String getAppId() {
        return settings.getAppId();
    }

    @Override
    protected String getAppSecret() {
        return settings.getAppSecret();
    }

    @Override
    protected String getProjectId() {
        return settings.getProjectId();
    }

    @Override
    protected SharedPreferencesHelper getPreferences() {
        return settings.getPreferences();
    }

    @Override
    protected HttpClient getHttpClient() {
        return settings.getHttpClient();
    }

    @Override
    protected SharedPreferencesHelper getSecurePreferences() {
        return settings.getSecurePreferences();
    }

    @Override
    public String getClientId() {
        return settings.getClientId();
    }
}
