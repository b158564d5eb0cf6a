package com.zalrotix.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.core.LibraryContext;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;

import java.util.UUID;

/**
 * What GeofencingSdk hands its modules and requests: the values come from the SDK instance and
 * from the app's manifest meta-data (com.zalrotix.api.APP_ID, APP_SECRET, PROJECT_ID, SERVICE_ID,
 * APPLICATION_ID). Each start of the SDK opens a new session, kept in the SDK's config store.
 */
final class ServiceCallback implements LibraryContext, DeviceInfo.Source {

    private static final String META_DATA_PREFIX = "com.zalrotix.api.";
    private static final String KEY_SESSION = "session";

    private final GeofencingSdk sdk;

    ServiceCallback(GeofencingSdk sdk) {
        this.sdk = sdk;
        sdk.getConfigStore().edit().putString(KEY_SESSION, UUID.randomUUID().toString()).commit();
        DeviceInfo.setSource(this);
    }

    /**
     * @return the session of the SDK's current start, or null before the first start
     */
    static String getSession(GeofencingSdk sdk) {
        return sdk.getConfigStore().getString(KEY_SESSION);
    }

    /**
     * @return the app's manifest meta-data value com.zalrotix.api.NAME as text, or null
     */
    static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(META_DATA_PREFIX + name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public Context getContext() {
        return sdk.getContext();
    }

    @Override
    public String getUserId() {
        return sdk.getCommonId();
    }

    @Override
    public String getClientId() {
        return sdk.getClientId();
    }

    @Override
    public String getAppId() {
        return getMetaData(getContext(), "APP_ID");
    }

    @Override
    public String getAppSecret() {
        return getMetaData(getContext(), "APP_SECRET");
    }

    @Override
    public String getProjectId() {
        return getMetaData(getContext(), "PROJECT_ID");
    }

    @Override
    public String getServiceId() {
        return getMetaData(getContext(), "SERVICE_ID");
    }

    @Override
    public int getApplicationId() {
        return Integer.parseInt(getMetaData(getContext(), "APPLICATION_ID"));
    }

    @Override
    public DeviceInfo.KeyAndSession getKeyAndSession() {
        return new DeviceInfo.KeyAndSession(sdk.getSettingsKey(), getSession(sdk));
    }

    @Override
    public HttpClient getHttpClient() {
        return HttpClient.getInstance();
    }

    @Override
    public SharedPreferencesHelper getPreferences() {
        return sdk.getCachePreferences();
    }

    @Override
    public SharedPreferencesHelper getSecurePreferences() {
        return sdk.getAuthPreferences();
    }
}
