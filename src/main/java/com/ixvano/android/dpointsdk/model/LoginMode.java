package com.ixvano.android.dpointsdk.model;

/**
 * How the login screen logs in.
 */
public enum LoginMode {
    /** with the ID login this device already has */
    DPOINT_CLUB_LOGIN_MODE_NORMAL(0),
    /** after the ID login page (another ID, or none yet) */
    DPOINT_CLUB_LOGIN_MODE_WITH_OTHER_ACCOUNT(1);

    private final int value;

    LoginMode(int value) {
        this.value = value;
    }

    public static LoginMode fromValue(int value) {
        for (LoginMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return DPOINT_CLUB_LOGIN_MODE_NORMAL;
    }

    public int getValue() {
        return value;
    }

    /** @return whether the ID login page comes first */
    public boolean isIdentificationMode() {
        return this == DPOINT_CLUB_LOGIN_MODE_WITH_OTHER_ACCOUNT;
    }
}
