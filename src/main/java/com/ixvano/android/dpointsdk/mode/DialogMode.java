package com.ixvano.android.dpointsdk.mode;

/**
 * What the explain screen does after a login.
 */
public enum DialogMode {
    /** nothing more: the screen it was given is opened */
    NONE(0);

    private final int value;

    DialogMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DialogMode fromValue(int value) {
        for (DialogMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return NONE;
    }
}
