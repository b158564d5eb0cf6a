/*
 * Both lifecycle calls run change, which stores the app state first and then sets the matching
 * scan mode on each BleGeofenceListener that ServiceLoader finds.
 */
package com.zalrotix.api.internal.lifecycle;

import android.content.Context;

import com.zalrotix.api.ApplicationLifecycle;
import com.zalrotix.api.internal.app.AppStateMonitor;
import com.zalrotix.api.internal.service.BleGeofenceListener;
import com.zalrotix.api.internal.state.AppState.ScanMode;

import java.util.ServiceLoader;

/**
 * The SDK's {@link ApplicationLifecycle}: it records the app's state in {@link AppStateMonitor}
 * and switches every BLE geofence plug-in to the matching scan mode.
 */
public final class LifecycleProvider {

    /**
     * A single stateless instance; getLifecycle always returns this one.
     */
    private static final ApplicationLifecycle lifecycle = new ApplicationLifecycle() {
        @Override
        public void notifyInForeground(Context context) {
            change(context, AppStateMonitor.State.FOREGROUND, ScanMode.FOREGROUND);
        }

        @Override
        public void notifyInBackground(Context context) {
            change(context, AppStateMonitor.State.BACKGROUND, ScanMode.BACKGROUND);
        }
    };

    private LifecycleProvider() {
    }

    public static ApplicationLifecycle getLifecycle() {
        return lifecycle;
    }

    private static void change(Context context, AppStateMonitor.State state, ScanMode mode) {
        AppStateMonitor.getInstance().setState(context, state);
        // A new ServiceLoader is created on every call, so providers are looked up and
        // instantiated afresh each time; with none registered only the state changes.
        for (BleGeofenceListener listener : ServiceLoader.load(BleGeofenceListener.class)) {
            listener.setMode(context, mode);
        }
    }
}
