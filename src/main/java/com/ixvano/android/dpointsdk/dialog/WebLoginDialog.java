package com.ixvano.android.dpointsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.analytics.Analytics;
import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.data.PointDataStore;
import com.ixvano.android.dpointsdk.data.ResourceHelper;
import com.ixvano.android.dpointsdk.log.Logger;
import com.ixvano.android.dpointsdk.model.ErrorType;
import com.ixvano.android.dpointsdk.utils.HtmlCheckParams;

/**
 * A base class for fragment that shows web page to login.
 */
public abstract class WebLoginDialog extends WebViewDialogBase {
    /** tag for log. */
    private static final String TAG = WebLoginDialog.class.getSimpleName();
    /** marker alerted by the page script when the completion text matches. */
    private static final String ERROR_TAG = TAG + "001";
    /** completion url. */
    String completionUrl;
    /** first url to load. */
    String url;
    /** error message view. */
    private TextView errorText;
    /** for webView completed flag. */
    private boolean completed;

    /**
     * setup texts for login page.
     *
     * @param view view of login page
     */
    private void setupTexts(final View view) {
        // Without a context the method returns before any view is touched, so the title and error
        // text keep their layout defaults.
        Context context = getContext();
        if(context == null) {
            return;
        }
        PointDataStore dataStore = AppContext.getInstance().getPointDataStore();
        ResourceHelper helper = new ResourceHelper(dataStore, getContext());

        ((TextView) view.findViewById(R.id.tv_title))
                .setText(helper.getString(R.string.dialog_title_for_login_dialog));
        // The error text is filled in up front; onLoadError only switches its visibility.
        errorText.setText(helper.getErrorMessage(ErrorType.WEB_VIEW_ERROR, 0).getText());
    }

    /** do nothing. */
    private void setupNothing() {
    }

    /**
     * read arguments.
     *
     * @param bundle arguments
     */
    abstract void readArguments(final Bundle bundle);

    /**
     * Injects the page scripts after a page finished loading.
     */
    @Override
    void onPageFinished(final WebView view, final String url) {
        // Both injections are decided per finished url, so each page gets only the scripts its
        // checks enable.
        HtmlCheckParams params = new HtmlCheckParams(url);
        if(params.isHideStyleEnabled()){
        // The style element is looked up by id first, so running this on every page finish adds it
        // at most once per document.
        view.loadUrl(
                "javascript:(function() {"
                        + "    var style = document.getElementById('registrationcard-hidden-style');"
                        + "    if (!style) {"
                        + "        style = document.createElement('style');"
                        + "        style.id = 'registrationcard-hidden-style';"
                        + "        style.textContent = '" + params.getHideStyle() + "';"
                        + "        document.getElementsByTagName('head')[0].appendChild(style);"
                        + "    }"
                        + "})()");}
        if(params.isCompletionCheckEnabled()) {
            // The script reports back through alert: ERROR_TAG for each element matching the
            // selector whose text equals the completion text exactly, TAG for every other element.
            // TAG is also sent once when nothing matches. Several matches raise several alerts.
            view.loadUrl(
                    "javascript:(function() { "
                            + "    var completionText = document.querySelectorAll('" + params.getCompletionSelector()
                            + "'); "
                            + "        if(completionText.length > 0) { "
                            + "            var selects = Array.prototype.slice.call(completionText); "
                            + "            selects.forEach(function(value){ "
                            + "                if(value.innerText === '" + params.getCompletionText() + "') { "
                            + "                    alert('" + ERROR_TAG + "'); "
                            + "                } else { "
                            + "                    alert('" + TAG + "'); "
                            + "                } "
                            + "            }); "
                            + "        } else { "
                            + "            alert('" + TAG + "'); "
                            + "        }"
                            + "})()");
            Logger.info(TAG,"checkHTML comp");
        }
    }

    /**
     * completed setter.
     */
    abstract void setCompleted(final boolean completed);

    /**
     * Called when the back key is pressed.
     */
    @Override
    void onBackKeyPressed() {
        // The back key walks the web history first; the dialog closes only when there is no page
        // to go back to.
        if (webView.canGoBack()) {
            Logger.info(TAG, "login dialog go back by back-key");
            webView.goBack();
        } else {
            Logger.info(TAG, "close login dialog by back-key");
            Analytics.sendEvent(screenName, "BackKey", "Close");

            dismissDialog();
        }
    }

    /**
     * Creates a {@link View} that is set to the contents.
     *
     * @return fragment view
     */
    @Override
    protected View createContentView() {
        View view = View.inflate(getActivity(), R.layout.fragment_login_dialog, null);
        webView = view.findViewById(R.id.webViewLogin);
        errorText = view.findViewById(R.id.tv_error);
        progressBar = view.findViewById(R.id.progressbar_web);

        view.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {

            /**
             * Called when clicked.
             */
            @Override
            public void onClick(final View v) {
                Analytics.sendEvent(screenName, "ButtonTap", "Close");

                Logger.info(TAG, "login dialog go back by close button");

                //close itself.
                dismissDialog();
            }
        });

        // setupTexts writes into errorText, so it must run after errorText is looked up above.
        setupTexts(view);
        return view;
    }

    /**
     * triggered when {@link WebView#loadUrl(String)} is completed.
     *
     * @param url url
     */
    @Override
    void onPageCompleted(final String url) {
        Logger.verbose(TAG, "now completed to show url" + url);
        Analytics.sendDetailedEvent(screenName, "WebViewTap", screenName, url, null);

    }

    /**
     * Displays an error message.
     */
    @Override
    void onLoadError() {
        // errorText is null until createContentView has run.
        if (null != errorText) {
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * determine if url matched.
     *
     * @param url expected url
     * @return if log-in completed
     */
    @Override
    boolean handleUrl(final String url) {
        // This is an exact string match: the same url with an extra query or fragment does not
        // count. TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(completionUrl, url)) {
            // On a match the login-completed callback runs first, then the completed flag is
            // passed on, then the session is cleared. Returning true reports the url as handled.
            onLoginCompleted();
            completed = true;
            setCompleted(completed);
            AppContext.getInstance().getPointDataStore().clearSession();
            return true;
        }
        return false;
    }

    /**
     * Reload url after clearing the cache.
     *
     * @param url url to load
     */
    public void reloadUrl(final String url) {
        // The cache is cleared before loading so the page is not served from a cached copy.
        webView.clearWebCache();
        loadUrl(url);
    }

    /**
     * dismiss dialog.
     */
    abstract void dismissDialog();

    //region DialogFragment override

    /**
     * Called when a dialog is created.
     *
     * @param savedInstanceState savedInstanceState
     * @return Dialog object
     */
    @Override
    final public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateDialog:");
        // Without arguments nothing is read or loaded, and the dialog the fragment already holds,
        // possibly null, is returned.
        if (null == getArguments()) {
            Logger.warn(TAG, "onCreateDialog: parameter invalid");
            return getDialog();
        }

        //read arguments.
        readArguments(getArguments());

        // A null result means a dialog was already created. The existing one is returned and the
        // first url is not loaded again.
        Dialog dialog = createDialog();
        if (null == dialog) {
            Logger.warn(TAG, "onCreateDialog: already dialog created");
            return getDialog();
        }

        // History is restored from savedInstanceState, which is null on first creation, before
        // deciding whether to load. While a biometric authentication is in progress the first url
        // is not requested.
        webView.restoreWebViewState(savedInstanceState);
        if (webView.isBioAuthInProgress()) {
            Logger.info(TAG, "url loading canceled because of bioAuth process");
        } else {
            //request first url.
            loadUrl(url);
            setupNothing();
        }

        Logger.trace(TAG, "onCreateDialog:");
        return dialog;
    }

    /**
     * Saves the web view state.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // webView is null if the content view was never created.
        if (webView != null) {
            webView.saveWebViewState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    //endregion
}
