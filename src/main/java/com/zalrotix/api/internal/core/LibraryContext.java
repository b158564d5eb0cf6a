package com.zalrotix.api.internal.core;

import android.content.Context;

import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;

/**
 * What the SDK hands its modules at start: the app context, the ids and keys the requests carry,
 * the HTTP client and the SDK's preference stores.
 */
public interface LibraryContext {

    Context getContext();

    /**
     * @return the common id shared by the vendor's apps on this device, or null while it is not
     * registered yet
     */
    String getUserId();

    String getClientId();

    String getAppId();

    String getAppSecret();

    String getProjectId();

    HttpClient getHttpClient();

    SharedPreferencesHelper getPreferences();

    SharedPreferencesHelper getSecurePreferences();
}
