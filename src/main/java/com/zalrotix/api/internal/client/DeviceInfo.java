package com.zalrotix.api.internal.client;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalrotix.api.internal.http.ApiErrorHolder;

/**
 * The client and session info the SDK's requests send: the ids in the request paths, the app and
 * SDK versions, and the key and session of the push data requests. The values come from the
 * {@link Source} that the SDK start hands in; until then load reports an error and the getters
 * throw IllegalStateException.
 */
public class DeviceInfo {

    /**
     * The SDK version, as GeofencingSdk.getVersion gives it.
     */
    private static final String SDK_VERSION = "1.1.0";

    /**
     * How long a fetched application id list stays valid.
     */
    private static final long APP_LIST_LIFETIME_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Supplies the values; set by the SDK start.
     */
    public interface Source {

        Context getContext();

        int getApplicationId();

        String getServiceId();

        /**
         * @return the current key and session, or null while there is none
         */
        KeyAndSession getKeyAndSession();
    }

    public interface Listener {

        void onLoaded(String session);

        void onError(ApiErrorHolder.ErrorKind errorKind);
    }

    public static class KeyAndSession {

        public final String key;

        public final String session;

        public KeyAndSession(String key, String session) {
            this.key = key;
            this.session = session;
        }
    }

    private static volatile Source source;

    public static void setSource(Source newSource) {
        source = newSource;
    }

    /**
     * Reports the current session, or an error when there is none.
     */
    public void load(Listener listener) {
        Source current = source;
        KeyAndSession keyAndSession = current == null ? null : current.getKeyAndSession();
        if (keyAndSession == null || keyAndSession.session == null) {
            listener.onError(ApiErrorHolder.ErrorKind.REQUEST_FAILED);
        } else {
            listener.onLoaded(keyAndSession.session);
        }
    }

    public KeyAndSession getKeyAndSession() {
        return requireSource().getKeyAndSession();
    }

    public int getApplicationId() {
        return requireSource().getApplicationId();
    }

    public String getServiceId() {
        return requireSource().getServiceId();
    }

    public Context getContext() {
        return requireSource().getContext();
    }

    /**
     * @return the time until which an application id list fetched now stays valid
     */
    public long getAppListExpireTime() {
        return System.currentTimeMillis() + APP_LIST_LIFETIME_MILLIS;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * @return the host app's version code, or 0 when the package info is unavailable
     */
    @SuppressWarnings("deprecation")
    public int getAppVersion() {
        Context context = getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static Source requireSource() {
        Source current = source;
        if (current == null) {
            throw new IllegalStateException("SDK has not been initialized yet.");
        }
        return current;
    }
}
