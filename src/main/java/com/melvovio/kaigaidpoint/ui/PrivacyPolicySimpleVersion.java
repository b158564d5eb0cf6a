/*
 * Shows the short privacy policy from a bundled HTML asset in a WebView; close finishes the screen
 * and read-more opens PrivacyPolicyWholeVersion marked as coming from here. The public static
 * endFlag is reset on every creation and checked on every resume, so any code that sets it to true
 * makes this screen finish itself the next time it resumes. Creation logs an analytics event and
 * each resume a screen view.
 */
package com.melvovio.kaigaidpoint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.log.DcmLog;
import com.melvovio.kaigaidpoint.util.WebViewUtil;

public class PrivacyPolicySimpleVersion extends BaseAppCompatActivity {
  private static final String TAG = PrivacyPolicySimpleVersion.class.getSimpleName();

  /**
   * Static, so one value is shared by every instance and by any class that sets it.
   */
  public static boolean endFlag = false;

  private Constants.VIEW_NAME viewName = Constants.VIEW_NAME.PRIVACY_POLICY_SIMPLE;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    DcmLog.debug(TAG, "onCreate");
    setContentView(R.layout.activity_privacy_policy);
    // Reset here so that a true value left over from earlier does not close this new instance on
    // its first resume.
    endFlag = false;

    // 「戻る」ボタンを非表示に
    View back = findViewById(R.id.back);
    back.setVisibility(View.GONE);

    // WebView
    WebView webView = findViewById(R.id.webview);
    webView.getSettings().setJavaScriptEnabled(true);
    // A plain WebViewClient makes link navigation load inside this WebView instead of going to
    // another app.
    webView.setWebViewClient(new WebViewClient());

    // もっと読むボタン
    View moreButton = findViewById(R.id.read_more);
    moreButton.setOnClickListener(v -> {
      Intent intent = new Intent(this, PrivacyPolicyWholeVersion.class);
      // This extra makes the full version hide its back button and keep close instead.
      intent.putExtra(PrivacyPolicyWholeVersion.FROM_SIMPLE_VERSION, true);
      startActivity(intent);
    });

    // WebView
    WebViewUtil.setUserAgent(webView);
    // The user agent is set before the load, so the first request already carries it.
    webView.loadUrl("file:///android_asset/html/policy_simple.html");

    // X ボタン
    View x = findViewById(R.id.close);
    x.setOnClickListener(v -> finish());

    FirebaseManager.getInstance().logEvent("privacy_policy_short", null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (endFlag) {
      finish();
    }
    FirebaseManager.getInstance().screenView(viewName);
  }
}
