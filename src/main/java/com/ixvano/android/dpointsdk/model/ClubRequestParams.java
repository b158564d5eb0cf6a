package com.ixvano.android.dpointsdk.model;

/**
 * Parameters of the club login request the explain dialog leads to.
 */
public enum ClubRequestParams {
    DEFAULT;

    public static ClubRequestParams getDefault() {
        return DEFAULT;
    }
}
