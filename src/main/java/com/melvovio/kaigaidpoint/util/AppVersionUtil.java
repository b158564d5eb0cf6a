/*
 * Reads the running app's version name from the package manager.
 */
package com.melvovio.kaigaidpoint.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    /**
     * The installed version name (the manifest's versionName), e.g. "1.02.20".
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 requests no extra package details, because only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 自パッケージは常に存在する
            throw new IllegalStateException(e);
        }
    }
}
