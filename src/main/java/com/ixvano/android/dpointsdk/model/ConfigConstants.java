package com.ixvano.android.dpointsdk.model;

/**
 * Settings of the login screens' messages.
 */
public enum ConfigConstants {
    DEFAULT;

    /** message type of the club login's errors */
    public static final int CLUB_LOGIN_ERROR_TYPE = 1;

    public static ConfigConstants getDefault() {
        return DEFAULT;
    }
}
