package com.ixvano.android.dpointsdk.dialog;

import android.os.Bundle;
import android.webkit.CookieManager;

import com.ixvano.android.dpointsdk.activity.callback.LoginListener;
import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.model.LoginMode;
import com.ixvano.android.dpointsdk.storage.PointDataStore;

/**
 * The ID login page of the store's settings. When the login reaches the completion page, the
 * login screen goes on with the new ID login; closing the page ends the login screen.
 */
public class WebViewIdentificationDialogFragment extends WebLoginDialog {
    private static final String ARG_LOGIN_MODE = WebViewIdentificationDialogFragment.class.getSimpleName() + "_A_01";
    private LoginMode loginMode;
    private boolean completed;
    private boolean reported;

    /** In the other-account mode the page starts signed out: the WebView's cookies are removed. */
    public static WebViewIdentificationDialogFragment newInstance(LoginMode loginMode) {
        if (loginMode.isIdentificationMode()) {
            CookieManager.getInstance().removeAllCookies(null);
        }
        WebViewIdentificationDialogFragment fragment = new WebViewIdentificationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LOGIN_MODE, loginMode.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void readArguments(Bundle bundle) {
        screenName = "SDK_Login";
        loginMode = LoginMode.fromValue(bundle.getInt(ARG_LOGIN_MODE));
        PointDataStore store = AppContext.getInstance().getPointDataStore();
        url = store.getLoginUrl();
        completionUrl = store.getLoginCompletionUrl();
    }

    @Override
    void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    void onLoginCompleted() {
        super.onLoginCompleted();
        if (reported) {
            return;
        }
        reported = true;
        dismiss();
        if (getActivity() instanceof LoginListener) {
            ((LoginListener) getActivity()).onWebViewIdentificationSucceed(loginMode);
        }
    }

    @Override
    void dismissDialog() {
        dismiss();
        if (!completed && !reported && getActivity() != null) {
            getActivity().finish();
        }
    }
}
