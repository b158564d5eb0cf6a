package com.zalrotix.api.internal.log;

import android.app.Service;
import android.util.Log;

/**
 * Traces the start of the SDK's services to logcat.
 */
public final class ServiceTrace {

    private static final String TAG = "ZalrotixService";

    private ServiceTrace() {
    }

    public static void onStart(Service service, Class<?> serviceClass) {
        Log.d(TAG, serviceClass.getName() + " started in " + service.getPackageName());
    }
}
