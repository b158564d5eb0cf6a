/*
 * Loads the bundled licence page into the layout's WebView once, when the screen is created, and
 * logs an open event then; the screen view is logged on each resume.
 */
package com.melvovio.kaigaidpoint.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;

/**
 * アプリライセンス
 * The licences of the open source libraries the app is built with, from the asset page.
 */
public class OSSLicenseActivity extends BaseAppCompatActivity {

    /**
     * A file URL under android_asset is read from the app's own assets, so the page loads without
     * the network.
     */
    private static final String LICENSE_URL = "file:///android_asset/html/oss_licenses.html";

    private final static Constants.VIEW_NAME viewName = Constants.VIEW_NAME.APP_LICENSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oss_license);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        // This is logged in onCreate, so once per creation; the screen view in onResume repeats on
        // each return.
        FirebaseManager.getInstance().logEvent(FirebaseManager.EVENT_NAME_OSS, null);

        WebView webView = findViewById(R.id.webview);
        webView.loadUrl(LICENSE_URL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(viewName);
    }
}
