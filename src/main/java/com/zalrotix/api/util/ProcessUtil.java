package com.zalrotix.api.util;

import android.content.Context;

import com.zalrotix.api.internal.util.ProcessHelper;

/**
 * Provides a way to check current process.
 */
public class ProcessUtil {
    /**
     * Detects whether the current process is the Geofencing SDK's process or not.
     *
     * @param context the Context used to resolve the process names
     * @return true if the current process is the Geofencing SDK's process, otherwise false
     */
    public static boolean isGeofencingSdkProcess(Context context) {
        // Compares the names by value, so any process that runs under the SDK's configured process
        // name counts as the SDK process.
        return ProcessHelper.getCurrentProcessName(context).equals(ProcessHelper.getSdkProcessName(context));
    }
}
