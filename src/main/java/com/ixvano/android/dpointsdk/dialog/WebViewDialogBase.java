package com.ixvano.android.dpointsdk.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvano.android.dpointsdk.analytics.Analytics;
import com.ixvano.android.dpointsdk.view.SdkWebView;

/**
 * Base of the dialogs that show a web page (terms, ID login). The subclass's content view sets
 * {@link #webView} and {@link #progressBar}; the page's events come to the hooks below.
 */
public abstract class WebViewDialogBase extends LoginDialogBase {
    /** alert of a login page's completion check (see WebLoginDialog.onPageFinished) */
    private static final String COMPLETION_ALERT = WebLoginDialog.class.getSimpleName() + "001";
    SdkWebView webView;
    View progressBar;
    /** dialog size, as parts of the screen's */
    float heightRatio = 0.9f;
    float widthRatio = 0.95f;

    @Override
    Dialog createDialog() {
        Dialog dialog = super.createDialog();
        if (dialog != null) {
            setUpWebView();
        }
        return dialog;
    }

    private void setUpWebView() {
        webView.setWebViewClient(new WebViewClient() {
            private boolean error;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return request.isForMainFrame() && handleUrl(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                error = false;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                WebViewDialogBase.this.onPageFinished(view, url);
                if (!error) {
                    onPageCompleted(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webError) {
                if (request.isForMainFrame()) {
                    error = true;
                    onLoadError();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                if (COMPLETION_ALERT.equals(message)) {
                    onLoginCompleted();
                }
                return true;
            }
        });
    }

    /**
     * Loads a page; an empty url counts as a load error.
     */
    void loadUrl(String url) {
        if (url == null || url.isEmpty()) {
            onLoadError();
            return;
        }
        webView.loadUrl(url);
    }

    /** The login on the page is complete. */
    void onLoginCompleted() {
        Analytics.sendEvent(screenName, "Login", "Completed");
    }

    /** A page finished loading, with or without an error. */
    void onPageFinished(WebView view, String url) {
    }

    /** A page loaded without an error. */
    void onPageCompleted(String url) {
    }

    /** The page could not be loaded. */
    void onLoadError() {
    }

    /**
     * @return true when the dialog handles the url itself instead of loading it
     */
    boolean handleUrl(String url) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            window.setLayout((int) (metrics.widthPixels * widthRatio), (int) (metrics.heightPixels * heightRatio));
        }
    }
}
