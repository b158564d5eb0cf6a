package com.melvovio.kaigaidpoint.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.CustomWebViewClient;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.log.DcmLog;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.UriUtil;
import com.melvovio.kaigaidpoint.util.WebViewUtil;

import javax.annotation.Nonnull;

public class FaqActivity extends BaseAppCompatActivity {
    /**
     * Name for logging
     */
    private static final String TAG = FaqActivity.class.getSimpleName();

    /**
     * ViewName for Analytics
     */
    private Constants.VIEW_NAME viewName = Constants.VIEW_NAME.APP_FAQ;

    /* UI */
    private WebView webView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DcmLog.debug(TAG, "onCreate");
        setContentView(R.layout.activity_faq);

        // 戻るボタン
        findViewById(R.id.back).setOnClickListener(v -> {
            // webView is assigned later in onCreate, but a click can only arrive after onCreate
            // has returned, so it is set by the time this runs.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });

        // 閉じるボタン
        View closeBtn = findViewById(R.id.close);
        if (closeBtn != null) {
            closeBtn.setVisibility(View.INVISIBLE);
            closeBtn.setOnClickListener(v -> {
                finish();
            });
        }

        // 対応言語
        Constants.LANGUAGE language = PreferencesUtil.getLanguage(this);

        // WebView
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new FaqWebViewClient(this, viewName));
        WebViewUtil.setUserAgent(webView);

        // Only ZHCN, ZHTW and KO have their own pages; every other language value gets the English
        // page.
        switch (language) {
            case ZHCN:
                // 簡体中国
                webView.loadUrl(UriUtil.getUriByAppendingTypeQueryIfNeeded(this, "file:///android_asset/html/faq_zh-CN.html"));
                break;
            case ZHTW:
                // 繁体中国
                webView.loadUrl(UriUtil.getUriByAppendingTypeQueryIfNeeded(this, "file:///android_asset/html/faq_zh-TW.html"));
                break;
            case KO:
                // 韓国語
                webView.loadUrl(UriUtil.getUriByAppendingTypeQueryIfNeeded(this, "file:///android_asset/html/faq_ko.html"));
                break;
            default:
                // 英語
                webView.loadUrl(UriUtil.getUriByAppendingTypeQueryIfNeeded(this, "file:///android_asset/html/faq_en.html"));
                break;
        }

        // FireBase Event-Add(FAQ起動用EventTag)
        FirebaseManager.getInstance().logEvent("dapp_faq_top", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(viewName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // There is deliberately no break. When the WebView is null or has no history, control
            // falls into default and super handles Back as usual.
            case KeyEvent.KEYCODE_BACK: // アプリ制御 戻るボタン
                // WebView制御
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return false;
                    }
                }

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The class is static, so it holds no implicit reference to the activity. It reaches the
     * activity only through the inherited weakActivity.
     */
    private static class FaqWebViewClient extends CustomWebViewClient {

        public FaqWebViewClient(BaseAppCompatActivity activity, @Nonnull Constants.VIEW_NAME viewName) {
            super(activity, viewName);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 閉じるボタン
            setCloseButtonVisibled(!url.startsWith("file://"));
        }

        /**
         * 閉じるボタンの表示/非表示
         *
         * @param isVisibled true:表示 false:非表示
         */
        private void setCloseButtonVisibled(boolean isVisibled) {
            // 閉じるボタン
            BaseAppCompatActivity activity = weakActivity.get();
            // The callback can fire after the activity has been collected, in which case the weak
            // reference is null and nothing is changed.
            if (activity == null) return;
            activity.findViewById(R.id.close).setVisibility(isVisibled ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
