/*
 * Asks whether to register a Wi-Fi profile. "Yes" checks the network, showing the no-network
 * dialog when it is missing or otherwise opening LoadingActivity with the received user name.
 * Close, "No", the back key and a restart while the static endFlag is set all go to the Wi-Fi tab
 * of the top screen and finish this one. endFlag is reset in onCreate and read in onRestart, and
 * because it is public and static, other code can set it while this screen is stopped.
 */
package com.melvovio.kaigaidpoint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.log.DcmLog;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

/**
 * wifi登録するか
 */
public class CreateProfileActivity extends BaseAppCompatActivity {
    /**
     * TAG
     */
    private static final String TAG = CreateProfileActivity.class.getSimpleName();
    /**
     * 前画面で受け取るのユーザ名リクストキー
     */
    public static String REQUEST_USER_NAME = "userName";

    /**
     * Shared by every instance of this screen; a restart while it is true sends the user to the
     * top screen.
     */
    public static boolean endFlag = false;
    private Constants.VIEW_NAME viewName = Constants.VIEW_NAME.CREATE_PROFILE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DcmLog.debug(TAG, "onCreate");
        setContentView(R.layout.activity_create_profile);
        endFlag = false;
        // May be null if the caller did not supply it; it is forwarded to LoadingActivity as is.
        String userName = getIntent().getStringExtra(REQUEST_USER_NAME);

        findViewById(R.id.close)
                .setOnClickListener(v -> transitionToTop());
        findViewById(R.id.positive_button)
                .setOnClickListener(v -> {
                    // ログ送信
                    FirebaseManager.getInstance().logEvent("dwifi_profile_tap_yes", null);

                    // ネットワーク接続されたかの判定
                    if (!NetworkCheckUtil.isConnect(CreateProfileActivity.this)) {
                        // メッセージを表示
                        showNonNetworkDialog(TAG, null);
                        return;
                    }
                    // Loading 画面へ遷移する
                    final Intent intent = new Intent(this, LoadingActivity.class);
                    intent.putExtra(REQUEST_USER_NAME, userName);
                    startActivity(intent);
                });
        findViewById(R.id.negative_button)
                .setOnClickListener(v -> {
                    FirebaseManager.getInstance().logEvent("dwifi_profile_tap_no", null);
                    transitionToTop();
                });

        // ログ送信
        FirebaseManager.getInstance().logEvent("dwifi_profile", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(viewName);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (endFlag) {
            transitionToTop();
        }
    }

    /**
     * 戻るボタン押下時はトップ画面へ遷移する
     *
     * @param keyCode 押下したキー
     * @param event   イベント
     * @return 処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 戻る押下時はトップへ
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            transitionToTop();
            // For the back key, super.onKeyDown is not called; transitionToTop has already
            // finished the activity.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void transitionToTop() {
        // Opens the top screen on the Wi-Fi navigation item, and finish() then removes this screen
        // from the stack.
        new StartActivityUtil(this).topFragment(R.id.item_base_navigation_wifi, viewName);
        finish();
    }
}
