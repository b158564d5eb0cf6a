/*
 * Hosts a full-screen WebView page whose URL, title, auth-cookie use and analytics view name
 * arrive as intent extras; subclasses supply only the layout, which must contain a WebView with id
 * webview. onCreate configures JavaScript, the clients, geolocation and cookies before loading the
 * page, and onResume reports a screen view each time the page is shown. The back key walks the
 * page history before leaving, and a public static flag lets any instance be told to finish on its
 * next resume.
 */
package com.melvovio.kaigaidpoint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.LayoutRes;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.CustomWebViewClient;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.UriUtil;
import com.melvovio.kaigaidpoint.util.WebViewUtil;

import java.lang.ref.WeakReference;

public abstract class WebViewBaseActivity extends BaseAppCompatActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Shared by all instances. onCreate clears it so a new screen is not closed by a leftover
     * value, and onResume finishes any instance that resumes while it is set.
     */
    public static boolean endFlag = false;

    /**
     * Extra keys read in onCreate and onResume; callers must put their values under exactly these
     * strings.
     */
    public static final String REQUEST_URL = "requestUrl";
    public static final String REQUEST_AUTH_COOKIE = "requestAuthCookie";
    public static final String TITLE = "title";
    public static final String VIEW_NAME_2 = "viewName";
    public static final String IS_JAPAN_INFO = "isJapanInfo";
    public static final String RSS_GUID = "rssGuid";
    public static final String TRANSITION_TARGET = "transitionTarget";
    /**
     * Result code returned to the caller when the page reports authentication while the
     * TRANSITION_TARGET extra is 50.
     */
    public static final int RESULT_CODE_AUTHENTICATED = 1;
    protected WebView webView = null;

    /**
     * The layout must include a WebView with id webview, because onCreate looks it up right after
     * setContentView.
     */
    protected @LayoutRes
    abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        endFlag = false;
        // Only shows a dialog; setup and loading carry on whether or not the device is connected.
        if (!NetworkCheckUtil.isConnect(this)) {
            showNonNetworkDialog(TAG, null);
        }

        String requestUrl = getIntent().getStringExtra(REQUEST_URL);
        // The adjusted URL serves both as the cookie scope and as the address that is loaded, so
        // the cookies set below apply to the page actually requested.
        String rUrl = UriUtil.getUriByAppendingTypeQueryIfNeeded(this, requestUrl);
        final boolean requestAuthCookie = this.getIntent().getBooleanExtra(REQUEST_AUTH_COOKIE, false);

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        WebViewUtil.setUserAgent(webView);
        // The listener is held by the client, which the WebView holds, so a weak reference keeps
        // it from holding the activity; if the activity has already been collected, the callback
        // does nothing.
        WeakReference<WebViewBaseActivity> weakSelf = new WeakReference<>(this);
        CustomWebViewClient client = new CustomWebViewClient(this, Constants.VIEW_NAME.WEB_DEFAULT);

        int transitionTarget = getIntent().getIntExtra(TRANSITION_TARGET, 0);
        client.setTransitionTarget(transitionTarget);
        // Only when the TRANSITION_TARGET extra is 50 does a successful authentication close this
        // screen and return RESULT_CODE_AUTHENTICATED; with any other value the page stays open.
        if (transitionTarget == 50) {
            client.setOnAuthenticatedListener(() -> {
                WebViewBaseActivity activity = weakSelf.get();
                if (activity == null) {
                    return;
                }
                activity.setResult(RESULT_CODE_AUTHENTICATED);
                activity.finish();
            });
        }
        webView.setWebViewClient(client);
        // 位置情報を許可
        settings.setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every requesting origin; because retain is false, the grant
                // is not remembered, and each new request is answered here again.
                callback.invoke(origin, true, false);
            }
        });
        // Keeps system autofill from offering to fill the page's fields.
        webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        // The stored auth cookie string holds several cookies separated by ':'; each one is set
        // for rUrl before the first load so that request carries them.
        if (requestAuthCookie) {
            String cookiesStr = PreferencesUtil.getAuthCookie(this);
            String[] cookies = cookiesStr.split(":");
            for (String cookie : cookies) {
                cookieManager.setCookie(rUrl, cookie);
            }
        }
        // Writes the cookie changes to storage before loadUrl issues the first request.
        cookieManager.flush();
        webView.loadUrl(rUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (endFlag) {
            finish();
        }
        // Japan-info pages are logged with their guid and other pages with the VIEW_NAME_2 extra;
        // either log is skipped when its extra is absent.
        if (getIntent().getBooleanExtra(IS_JAPAN_INFO, false)) {
            String rssGuid = getIntent().getStringExtra(RSS_GUID);
            if (rssGuid != null) {
                FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.JAPAN_INFO_DETAIL, rssGuid);
            }
        } else {
            if (getIntent().getSerializableExtra(VIEW_NAME_2) != null) {
                Constants.VIEW_NAME viewName = (Constants.VIEW_NAME) getIntent().getSerializableExtra(VIEW_NAME_2);
                FirebaseManager.getInstance().screenView(viewName);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the page has history, Back moves within it; only when there is none does the
            // default handling run.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // When the result for request code 100 arrives, the back/forward list is cleared, so
            // Back then leaves the screen instead of returning to earlier pages.
            case 100:
                webView.clearHistory();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the connectivity check each time the activity comes back from being stopped.
        if (!NetworkCheckUtil.isConnect(this)) {
            showNonNetworkDialog(TAG, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also deletes the disk cache files, not just the in-memory cache.
        webView.clearCache(true);
    }
}
