/*
 * Shows the full privacy policy from a bundled HTML asset in a WebView driven by
 * CustomWebViewClient. The FROM_SIMPLE_VERSION extra decides the header: when it is true only
 * close is visible, otherwise only back is, and both buttons just finish. It shares its layout
 * with the short version but hides the read-more area. Creation logs an analytics event and each
 * resume a screen view.
 */
package com.melvovio.kaigaidpoint.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.CustomWebViewClient;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.log.DcmLog;
import com.melvovio.kaigaidpoint.util.UriUtil;
import com.melvovio.kaigaidpoint.util.WebViewUtil;

public class PrivacyPolicyWholeVersion extends BaseAppCompatActivity {
  private static final String TAG = PrivacyPolicyWholeVersion.class.getSimpleName();

  public static final String FROM_SIMPLE_VERSION = "fromSimpleVersion";

  private Constants.VIEW_NAME viewName = Constants.VIEW_NAME.PRIVACY_POLICY_WHOLE;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    DcmLog.debug(TAG, "onCreate");
    setContentView(R.layout.activity_privacy_policy);

    // 簡易版から遷移していれば「戻る」ボタンを非表示にする。遷移していなければ逆サイドの X ボタンを非表示
    if (getIntent().getBooleanExtra(FROM_SIMPLE_VERSION, false)) {
      // Opened from the short version: back is hidden and close finishes, leading back to the
      // short screen.
      View back = findViewById(R.id.back);
      back.setVisibility(View.GONE);
      View close = findViewById(R.id.close);
      close.setOnClickListener(v -> finish());
    } else {
      // A missing extra defaults to false, so a direct launch lands here and keeps only back.
      View back = findViewById(R.id.back);
      back.setOnClickListener(v -> finish());
      View x = findViewById(R.id.close);
      x.setVisibility(View.GONE);
    }

    // WebView
    WebView webView = findViewById(R.id.webview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new CustomWebViewClient(this, viewName));

    // もっと読むボタン
    View readMoreArea = findViewById(R.id.read_more_area);
    // The layout is shared with PrivacyPolicySimpleVersion; its read-more area is not used on this
    // screen.
    readMoreArea.setVisibility(View.GONE);

    // WebView
    WebViewUtil.setUserAgent(webView);
    // The asset URL passes through UriUtil.getUriByAppendingTypeQueryIfNeeded before loading, and
    // this Activity is passed in as its context.
    webView.loadUrl(UriUtil.getUriByAppendingTypeQueryIfNeeded(this, "file:///android_asset/html/policy_full.html"));

    FirebaseManager.getInstance().logEvent("privacy_policy_all", null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    FirebaseManager.getInstance().screenView(viewName);
  }
}
