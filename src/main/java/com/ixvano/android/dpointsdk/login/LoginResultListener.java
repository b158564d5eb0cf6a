package com.ixvano.android.dpointsdk.login;

/**
 * Receives the user's answer to a login error dialog (retry).
 */
public interface LoginResultListener {
    /**
     * @param tag the dialog's tag
     */
    void onLoginResult(String tag);
}
