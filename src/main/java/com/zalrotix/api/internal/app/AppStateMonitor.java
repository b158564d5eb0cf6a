package com.zalrotix.api.internal.app;

import android.content.Context;

import com.zalrotix.api.internal.util.SharedPreferencesHelper;

/**
 * Whether the app is in the foreground or the background, as the app last told the SDK. Kept in
 * preferences, so every process of the app reads the same state.
 */
public final class AppStateMonitor {

    public enum State {
        FOREGROUND,
        BACKGROUND
    }

    private static final String PREFERENCES_NAME = "com.zalrotix.app.state.preferences";
    private static final String KEY_STATE = "state";

    private static final AppStateMonitor instance = new AppStateMonitor();

    private AppStateMonitor() {
    }

    public static AppStateMonitor getInstance() {
        return instance;
    }

    /**
     * @return the last state set, BACKGROUND before the app told any
     */
    public State getState(Context context) {
        String state = new SharedPreferencesHelper(context, PREFERENCES_NAME).getString(KEY_STATE);
        return State.FOREGROUND.name().equals(state) ? State.FOREGROUND : State.BACKGROUND;
    }

    public void setState(Context context, State state) {
        new SharedPreferencesHelper(context, PREFERENCES_NAME).edit().putString(KEY_STATE, state.name()).commit();
    }
}
