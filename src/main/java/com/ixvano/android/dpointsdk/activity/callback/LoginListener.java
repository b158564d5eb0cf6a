package com.ixvano.android.dpointsdk.activity.callback;

import com.ixvano.android.dpointsdk.message.ConfirmMessage;
import com.ixvano.android.dpointsdk.model.ApiResultCode;
import com.ixvano.android.dpointsdk.model.LoginMode;

/**
 * The login screen, as the login fragment and the login dialogs report to it.
 */
public interface LoginListener {
    void onLoginSucceed();

    void onLoginFailed(ConfirmMessage confirmMessage);

    /** The ID that logged in can't have a card (no member, business premium). */
    void onRequestAnotherLogin(ApiResultCode code);

    /** The ID login page must be shown first. */
    void onRequestWebViewIdentification(LoginMode mode);

    /** The ID login page completed. */
    void onWebViewIdentificationSucceed(LoginMode mode);

    /** @return whether a login with another ID may be offered */
    boolean isAnotherLoginAllowed();
}
