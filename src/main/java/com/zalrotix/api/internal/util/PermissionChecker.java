/*
 * Asks the Context whether this app holds a runtime permission.
 */
package com.zalrotix.api.internal.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true with either the coarse or the fine location permission
     */
    public static boolean hasLocationPermission(Context context) {
        // The fine permission is checked only when the coarse one is not granted.
        return hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
