/*
 * Shows an animated loading GIF while UW1019AsyncTask runs with the stored auth cookie and the
 * user name from the intent. The static endFlag is reset on creation and checked on every resume,
 * so once it is set elsewhere, this screen finishes the next time it comes to the foreground. Back
 * is swallowed so that the screen cannot be left while the task runs.
 */
package com.melvovio.kaigaidpoint.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.api.UW1019AsyncTask;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.log.DcmLog;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

/**
 * Loading画面のActivityです。
 * 現在はプロファイル変更のためのローディング画面としてのみ使用しています。
 */
public class LoadingActivity extends BaseAppCompatActivity {

    /**
     * Name for logging
     */
    private static final String TAG = LoadingActivity.class.getSimpleName();

    private Constants.VIEW_NAME viewName = Constants.VIEW_NAME.LOADING;

    public static String REQUEST_USER_NAME = "userName";

    public static boolean endFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DcmLog.debug(TAG, "onCreate");
        setContentView(R.layout.activity_loading);

        // Loading表示
        ImageView imageView = findViewById(R.id.loading_gif);
        Glide.with(this).load(R.raw.loading).into(imageView); // GIF表示

        // The flag is reset before the task starts, so a true value left over from an earlier run
        // cannot close the new screen on its first resume.
        endFlag = false;

        // プロファイル変更
        String userName = getIntent().getStringExtra(REQUEST_USER_NAME);
        UW1019AsyncTask asyncTask = new UW1019AsyncTask(this);
        // The cookie is passed first and the user name second. A missing extra gives a null user
        // name, which is passed on as is.
        asyncTask.execute(PreferencesUtil.getAuthCookie(this), userName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(viewName);

        if (endFlag) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // アプリ制御 戻るボタン
                // Returning without calling super means Back does nothing while this screen is
                // shown.
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
