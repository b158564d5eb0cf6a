package com.ixvano.android.dpointsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the terms and login dialogs. It keeps its page across a recreation of its screen:
 * a login page that was showing when the screen went away (the user left it, e.g. for a biometric
 * prompt of the page) counts as a biometric authentication in progress, and is not loaded anew.
 */
public class SdkWebView extends WebView {
    private static final String STATE_PAGE_SHOWN = SdkWebView.class.getSimpleName() + "_B_01";
    private boolean bioAuthInProgress;

    @SuppressLint("SetJavaScriptEnabled")
    public SdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /** Drops the cached pages and the history. */
    public void clearWebCache() {
        clearCache(true);
        clearHistory();
    }

    public void saveWebViewState(Bundle outState) {
        saveState(outState);
        outState.putBoolean(STATE_PAGE_SHOWN, getUrl() != null);
    }

    public void restoreWebViewState(Bundle savedState) {
        bioAuthInProgress = savedState != null && savedState.getBoolean(STATE_PAGE_SHOWN)
                && restoreState(savedState) != null;
    }

    public boolean isBioAuthInProgress() {
        return bioAuthInProgress;
    }
}
