/*
 * Shows the app information screen with the version name and a back button that finishes it. It
 * logs an "about_app" event once on creation and records a screen view on every resume.
 */
package com.melvovio.kaigaidpoint.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.AppVersionUtil;

/**
 * アプリ情報
 */
public class AppInformationActivity extends BaseAppCompatActivity {

    private Constants.VIEW_NAME viewName = Constants.VIEW_NAME.APP_INFORMATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_information);

        // 戻るボタン
        findViewById(R.id.back).setOnClickListener(v -> finish());

        Bundle bundle = new Bundle();
        // The previous page is always recorded as the TOP screen name, whichever screen opened
        // this one.
        bundle.putString("about_app_before_page_url", Constants.VIEW_NAME.TOP.getName());
        FirebaseManager.getInstance().logEvent("about_app", bundle);

        ((TextView) findViewById(R.id.version)).setText(AppVersionUtil.getVersionName(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from another screen records a new view.
        FirebaseManager.getInstance().screenView(viewName);
    }

}
