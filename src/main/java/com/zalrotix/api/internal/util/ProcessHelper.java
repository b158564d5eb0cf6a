/*
 * Finds the name of the process the code runs in, so it can be compared with the app's main
 * process.
 */
package com.zalrotix.api.internal.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public final class ProcessHelper {

    private ProcessHelper() {
    }

    public static String getCurrentProcessName(Context context) {
        // From Android P the platform answers directly; earlier versions search the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Used when the manager or its list is unavailable, or no entry matches this pid.
        return getSdkProcessName(context);
    }

    /**
     * @return the app's main process, where the SDK keeps its shared state
     */
    public static String getSdkProcessName(Context context) {
        return context.getApplicationInfo().processName;
    }
}
