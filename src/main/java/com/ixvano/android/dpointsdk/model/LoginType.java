/*
 * Pairs each login choice with an int, for storing or passing it, and with the LoginMode the login
 * screen should run in; fromValue maps a stored int back to the choice.
 */
package com.ixvano.android.dpointsdk.model;

/**
 * The login the user chose before logging in.
 */
public enum LoginType {
    NORMAL(0, LoginMode.DPOINT_CLUB_LOGIN_MODE_NORMAL),
    /** "log in with another ID" */
    FORCE_OTHER_ID(1, LoginMode.DPOINT_CLUB_LOGIN_MODE_WITH_OTHER_ACCOUNT);

    private final int value;
    private final LoginMode loginMode;

    LoginType(int value, LoginMode loginMode) {
        this.value = value;
        this.loginMode = loginMode;
    }

    public static LoginType getDefault() {
        return NORMAL;
    }

    /**
     * Unknown values fall back to NORMAL: fromValue(1) gives FORCE_OTHER_ID, while fromValue(7)
     * gives NORMAL.
     */
    public static LoginType fromValue(int value) {
        for (LoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return getDefault();
    }

    public int getValue() {
        return value;
    }

    public LoginMode getLoginMode() {
        return loginMode;
    }
}
