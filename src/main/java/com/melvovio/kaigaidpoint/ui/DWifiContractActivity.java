/*
 * Asks the user whether to apply for the Wi-Fi contract. Yes first checks connectivity and then
 * opens WebViewActivity on the contract URL for the saved language. No, the close button and the
 * Back key simply finish. The screen's display and each choice are logged as Firebase events, and
 * onResume reports a screen view every time the activity returns to the foreground.
 */
package com.melvovio.kaigaidpoint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

public class DWifiContractActivity extends BaseAppCompatActivity {
    /**
     * Name for logging
     */
    private static final String TAG = DWifiContractActivity.class.getSimpleName();

    private Constants.VIEW_NAME viewName = Constants.VIEW_NAME.D_WIFI_APPLY;

    public static String REQUEST_LOGIN_FLOW = "loginFlow";

    public static final int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_wifi_contract);

        // 閉じるボタン
        findViewById(R.id.close).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.positive_button).setOnClickListener(v -> {
            // 端末がネットワークに接続されているかチェックする
            if (!NetworkCheckUtil.isConnect(this)) {
                showNonNetworkDialog(TAG, null);
                return;
            }

            FirebaseManager.getInstance().logEvent("dwifi_contract_tap_yes", null);

            // 使い方説明WebViewに遷移
            Constants.LANGUAGE language = PreferencesUtil.getLanguage(this);
            String url = Constants.getDWifiContractUrl(language);

            // The extras carry the URL, a localized title and the analytics view name as the enum
            // itself, which travels as a Serializable.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("requestUrl", url);
            intent.putExtra("title", getResources().getString(R.string.web_title_d_wifi_setup));
            intent.putExtra("viewName", Constants.VIEW_NAME.WEB_D_WIFI_APPLY);
            startActivity(intent);
        });

        findViewById(R.id.negative_button).setOnClickListener(v -> {
            FirebaseManager.getInstance().logEvent("dwifi_contract_tap_no", null);
            finish();
        });

        // This runs on every onCreate, so the event is logged again whenever the activity is
        // recreated, for example after a configuration change.
        FirebaseManager.getInstance().logEvent("dwifi_contract", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(viewName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // アプリ制御 戻るボタン
                // Back only finishes and returns without calling super, so no other Back handling
                // runs.
                finish();
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
