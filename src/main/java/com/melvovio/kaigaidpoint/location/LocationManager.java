package com.melvovio.kaigaidpoint.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.melvovio.kaigaidpoint.util.PreferencesUtil;

/**
 * The app's location checks (not android.location.LocationManager): the OS location permission, the
 * app-level location approval the user gives in the permission guide or the location setting, and
 * background access.
 */
public class LocationManager {

    private LocationManager() {
    }

    /**
     * Location may be used: the app-level approval is given and the OS grants fine or coarse
     * location.
     */
    public static boolean checkPermission(Context context) {
        return PreferencesUtil.getLocationApproval(context) && checkAppPermission(context);
    }

    /**
     * The OS grants this app fine or coarse location.
     */
    public static boolean checkAppPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The OS grants location in the background. Before Android 10 that comes with the foreground
     * permission.
     */
    public static boolean checkBackgroundPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return checkAppPermission(context);
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
