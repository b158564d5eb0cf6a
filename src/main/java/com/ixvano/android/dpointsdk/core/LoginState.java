package com.ixvano.android.dpointsdk.core;

/**
 * Whether a member is logged in to the SDK on this device.
 */
public enum LoginState {
    LOGGED_IN,
    NOT_LOGGED_IN;

    public boolean isLoggedIn() {
        return this == LOGGED_IN;
    }
}
