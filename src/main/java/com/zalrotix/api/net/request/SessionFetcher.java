package com.zalrotix.api.net.request;

import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.pushlib.core.request2.ApplicationIdCache;

/**
 * Loads the session and the application id list (through ApplicationIdCache) and hands the session
 * to the listener; afterwards it gives the key and session, the ids and the push preferences.
 */
public class SessionFetcher extends ApplicationIdCache {

    public interface SessionListener {

        void onSession(String session);

        void onError(ApiErrorHolder.ErrorKind error);
    }

    /**
     * Starts loading; the listener hears the session or the error.
     */
    public void setListener(final SessionListener listener) {
        loadApplicationIds(new LoadCallback() {
            @Override
            public void onSuccess(String session) {
                listener.onSession(session);
            }

            @Override
            public void onFailure(ApiErrorHolder.ErrorKind errorKind) {
                listener.onError(errorKind);
            }
        });
    }

    public DeviceInfo.KeyAndSession getSession() {
        return new DeviceInfo().getKeyAndSession();
    }

    public SharedPreferencesHelper getPrefs() {
        return preferences;
    }
}
