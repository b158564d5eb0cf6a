package com.zalrotix.api.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The app version seen at the last start, to detect updates.
 */
public final class VersionInfo {

    private static final String PREFS_NAME = "com.zalrotix.version.preferences";
    private static final String KEY_VERSION = "version";

    private VersionInfo() {
    }

    /**
     * @return the version stored by the last {@link #getCurrentVersion}, or "" before the first
     */
    public static String getStoredVersion(Context context) {
        return prefs(context).getString(KEY_VERSION, "");
    }

    /**
     * Returns the installed app version and stores it, so the next {@link #getStoredVersion}
     * returns it.
     */
    public static String getCurrentVersion(Context context) {
        String version;
        try {
            version = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        prefs(context).edit().putString(KEY_VERSION, version).apply();
        return version;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
