/*
 * Shows the terms of use and privacy policy from a bundled HTML asset and, when needed, collects
 * the user's agreement. Two stored values decide the layout: the first-boot flag and the last
 * agreed terms version, which is compared with the version hard-coded in onCreate. On first boot
 * only the close button is active. When the terms have changed, both close and back are hidden, so
 * agreeing is the only way forward. Otherwise the page is read-only, with a back button and no
 * footer. Agreeing clears the first-boot flag, records the agreement, opens the top screen and
 * finishes.
 */
package com.melvovio.kaigaidpoint.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.CustomWebViewClient;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.log.DcmLog;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;
import com.melvovio.kaigaidpoint.util.WebViewUtil;

public class EulaActivity extends BaseAppCompatActivity {
    /**
     * Name for logging
     */
    private static final String TAG = EulaActivity.class.getSimpleName();

    /**
     * requestパラメータ：ViewName (Nullable)
     *  画面遷移時に設定
     *  Constants.VIEW_NAME型
     */
    public static final String REQUEST_VIEW_NAME = "viewName";

    /**
     * ViewName for Analytics
     */
    private Constants.VIEW_NAME viewName = Constants.VIEW_NAME.TERMS_OF_USE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DcmLog.debug(TAG, "onCreate");
        setContentView(R.layout.activity_eula);

        // VIEW_NAME
        Constants.VIEW_NAME requestViewNameExtra = (Constants.VIEW_NAME)getIntent().getSerializableExtra(REQUEST_VIEW_NAME);
        // When the extra is absent the default TERMS_OF_USE stays. The resulting name is used for
        // the screen view, the web client and the transition to the top screen.
        if (null != requestViewNameExtra) {
            viewName = requestViewNameExtra;
        }

        // 初回起動フラグ
        boolean isFirstBoot = PreferencesUtil.getIsFirstBoot(this);

        // 利用規約・プライバシーポリシーの 同意済み の最新バージョン番号
        int eulaAgreedVersionNumber = PreferencesUtil.getEulaAgreed(this);

        // 現在の利用規約・プライバシーポリシーのバージョン番号
        int currentVersionNumber = 2;

        // 同意が必要か
        boolean isAgreementRequired = (currentVersionNumber > eulaAgreedVersionNumber) ? true : false;

        // ヘッダーボタン設定
        if (isFirstBoot) {
            // 初回起動の場合：閉じるボタン(Xボタン) 戻るボタン 非表示
            findViewById(R.id.close).setOnClickListener(v -> {
                // アプリ切り替え
                finish();
            });

            // The first-boot branch wins even when agreement is also required. In either case the
            // footer stays visible, because it is hidden only when both flags are false.
            findViewById(R.id.back).setVisibility(View.GONE);

        } else if (isAgreementRequired) {
            // 更新があった場合：閉じるボタン(Xボタン) 戻るボタン 非表示
            findViewById(R.id.close).setVisibility(View.GONE);

            // With back and close both gone, the agreement button in the footer is the only
            // on-screen way out.
            findViewById(R.id.back).setVisibility(View.GONE);

        } else {
            // 閉じるボタン(Xボタン) 非表示
            findViewById(R.id.close).setVisibility(View.GONE);

            // 戻るボタン
            findViewById(R.id.back).setOnClickListener(v -> {
                finish();
            });
        }

        // フッター
        final ConstraintLayout eulaFooterLayout = findViewById(R.id.eula_footer);
        final ConstraintLayout agreementButtonLayout = findViewById(R.id.eula_agreement_button);

        // 以下の場合はフッター非表示
        if (!isFirstBoot && !isAgreementRequired) {
            // The footer is hidden only when this is not the first boot and the stored agreed
            // version is at least 2. A stored value of 1 gives 2 > 1, which means agreement is
            // required and the footer is shown.
            eulaFooterLayout.setVisibility(View.GONE);

            // 同意ボタン
        } else {
            agreementButtonLayout.setOnClickListener(v -> {
                // 初回起動フラグ : false
                PreferencesUtil.setIsFirstBoot(this, false);

                // Eula同意済み
                PreferencesUtil.setEulaAgreed(this);

                // アプリ切り替え
                new StartActivityUtil(this).top(viewName);
                // Finishing after starting the top screen takes this page off the back stack, so
                // Back from the top screen does not return here.
                finish();
            });
        }

        // WebView
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this, viewName));
        WebViewUtil.setUserAgent(webView);
        // The same bundled asset is loaded whatever the saved language is.
        webView.loadUrl("file:///android_asset/html/service.html");

        // Firebase logEvent
        FirebaseManager.getInstance().logEvent("dapp_common_policy", null);

        // Firebase logEvent「利用規約」の画面遷移回数測定
        final Bundle bundle = new Bundle();

        // The previous-page label depends only on the first-boot flag: TUTORIAL on first boot,
        // SPLASH otherwise. It does not depend on the view name passed in the intent.
        if (isFirstBoot) {
            bundle.putString("eula_and_policy_before_page_url", Constants.VIEW_NAME.TUTORIAL.getName());
        } else {
            bundle.putString("eula_and_policy_before_page_url", Constants.VIEW_NAME.SPLASH.getName());
        }

        FirebaseManager.getInstance().logEvent("eula_and_policy", bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(viewName);
    }
}
