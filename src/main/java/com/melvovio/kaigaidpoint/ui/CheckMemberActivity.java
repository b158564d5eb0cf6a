/*
 * Asks whether the user is a member and sends them to a web login or registration page. Login
 * opens WebViewActivity with the sign-up URL for the stored language and passes on this screen's
 * TRANSITION_TARGET extra. Register opens WebViewActivity with the member-registration URL after
 * AdjustRepository adds UTM values. It extends AppCompatActivity directly, so
 * ActivityLifecycleHandler does not count it among foreground screens.
 */
package com.melvovio.kaigaidpoint.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvovio.kaigaidpoint.KaigaiDPointApplication;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.repository.AdjustRepository;
import com.melvovio.kaigaidpoint.data.repository.TopRepository;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.lang.ref.WeakReference;

/**
 * dメンバーかどうかを確認する画面
 */
public class CheckMemberActivity extends AppCompatActivity {

    /**
     * Intent extra key for an int; 0 is used when it is absent.
     */
    public static final String TRANSITION_TARGET = "transitionTarget";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme from TopRepository must be applied before setContentView so the layout is
        // inflated with it.
        setupTheme();
        setContentView(R.layout.activity_check_member);
        setupUI();
    }

    private void setupTheme() {
        final TopRepository repository = new TopRepository(getApplication());
        final int theme = repository.getTheme();
        setTheme(theme);
    }

    private void setupUI() {
        // The back handler holds only a weak reference and does nothing if the activity is gone.
        WeakReference<CheckMemberActivity> weakThis = new WeakReference<>(this);

        final ConstraintLayout back = findViewById(R.id.back);
        back.setOnClickListener(view -> {
            CheckMemberActivity activity = weakThis.get();
            if (activity == null)
                return;
            activity.finish();
        });

        // Read once at creation, so both buttons use this language until the screen is recreated.
        final Constants.LANGUAGE language = PreferencesUtil.getLanguage(this);
        findViewById(R.id.login_btn).setOnClickListener(view -> {
            FirebaseManager.getInstance().logEvent("dwifi_setting_tap_login", null);
            Intent intent = new Intent(CheckMemberActivity.this, WebViewActivity.class);
            intent.putExtra("requestUrl", Constants.getSignUpUrl(language));
            intent.putExtra("title", getResources().getString(R.string.web_title_log_in));
            intent.putExtra("viewName", Constants.VIEW_NAME.WEB_LOGIN);
            // Read from this screen's intent at tap time and forwarded unchanged, defaulting to 0.
            int transition = getIntent().getIntExtra(TRANSITION_TARGET, 0);
            intent.putExtra(TRANSITION_TARGET, transition);

            startActivity(intent);
        });
        findViewById(R.id.register_btn).setOnClickListener(view -> {
            FirebaseManager.getInstance().logEvent("dwifi_setting_tap_regist", null);
            final KaigaiDPointApplication application = (KaigaiDPointApplication) getApplication();
            final AdjustRepository adjustRepository = application.getAdjustRepository();

            Intent intent = new Intent(CheckMemberActivity.this, WebViewActivity.class);
            intent.putExtra("requestUrl",
                    adjustRepository.addUtmValues(Constants.getMemberRegisterUrl(language)));
            intent.putExtra("title", getResources().getString(R.string.web_title_sign_up_028));
            // The register flow does not forward TRANSITION_TARGET.
            intent.putExtra("viewName", Constants.VIEW_NAME.WEB_REGISTER_AND_D_WIFI);
            startActivity(intent);
        });
    }
}
