/*
 * Lets the user turn third-party tracking on or off and links to the privacy policy. The switch
 * starts from the stored "disabled" preference inverted. Each toggle saves the new state and then
 * turns Firebase analytics, Adjust, geofencing and Facebook SDK auto-init and event logging on or
 * off together. A clickable span in the middle of the policy text opens
 * PrivacyPolicySimpleVersion.
 */
package com.melvovio.kaigaidpoint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvovio.kaigaidpoint.KaigaiDPointApplication;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.repository.AdjustRepository;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.common.CustomClickableSpan;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.facebook.FacebookSdk;

import java.lang.ref.WeakReference;

/**
 * クッキーサービスの設定
 */
public class CookieServiceSettingActivity extends BaseAppCompatActivity {

    private final static Constants.VIEW_NAME viewName = Constants.VIEW_NAME.COOKIE_SERVICE_SETTING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookie_service_setting);
        setupToolbar();
        setAcceptCookie();
        setPrivacyPolicyText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(viewName);
    }

    /**
     * ツールバー設定
     */
    private void setupToolbar() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }

    /**
     * クッキー利用スイッチを設定
     */
    private void setAcceptCookie() {
        final CompoundButton theSwitch = findViewById(R.id.switch_cookieservicesetting_cookie);
        // The preference stores "disabled", so it is negated: a stored true shows the switch off.
        boolean isEnabled = !PreferencesUtil.getThirPartyTrackingDisabled(this);
        // The check state is set before the listener is attached, so the initial value does not
        // call updateThirdPartyTracking.
        theSwitch.setChecked(isEnabled);

        final WeakReference<CookieServiceSettingActivity> weakThis = new WeakReference<>(this);
        theSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            final CookieServiceSettingActivity activity = weakThis.get();
            if (activity == null)
                return;
            activity.updateThirdPartyTracking(isChecked);
        });
    }

    /**
     * プライバシーポリシーテキストを設定
     */
    private void setPrivacyPolicyText() {
        final WeakReference<CookieServiceSettingActivity> weakThis = new WeakReference<>(this);

        final CustomClickableSpan link = new CustomClickableSpan(ContextCompat.getColor(this, R.color.link_text));
        link.setOnClickListener(() -> {

            final CookieServiceSettingActivity activity = weakThis.get();
            if (activity == null)
                return;

            Intent intent = new Intent(activity, PrivacyPolicySimpleVersion.class);
            activity.startActivity(intent);

        });

        final String text1 = getString(R.string.KDP_051_A_4_1);
        final String text2 = getString(R.string.KDP_051_A_4_2);
        final String text3 = getString(R.string.KDP_051_A_4_3);
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        // Only the middle string is the link. Example: if text1 has 10 characters and text2 has 5,
        // the span covers 10 to 15.
        builder.append(text1).append(text2).append(text3);
        builder.setSpan(
                link,
                text1.length(),
                text1.length() + text2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final TextView view = findViewById(R.id.kdp_051_a_4);
        view.setText(builder);
        // LinkMovementMethod is what lets the clickable span receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateThirdPartyTracking(boolean isEnabled) {

        // The inverted flag is saved before any SDK is switched, so a later read matches the
        // switch.
        PreferencesUtil.setThirPartyTrackingDisabled(this, !isEnabled);

        final KaigaiDPointApplication application = (KaigaiDPointApplication) getApplication();

        // 分析ログ
        final FirebaseManager firebaseManager = FirebaseManager.getInstance();
        firebaseManager.setAnalyticsEnabled(isEnabled);

        // ADJUST
        final AdjustRepository adjustRepository = application.getAdjustRepository();
        adjustRepository.setEnabled(isEnabled);

        // aplFence
        if (isEnabled) {
            // Uses the same start and stop calls that ActivityLifecycleHandler makes when location
            // permission changes.
            AplFenceManager.prepareAndStartGeofencing(this);
        } else {
            AplFenceManager.getInstance().stopServices(this);
        }

        // FACEBOOK SDK
        FacebookSdk.setAutoInitEnabled(isEnabled);
        if (isEnabled) {
            // Full initialization runs only when tracking is enabled; disabling only turns off
            // auto-init and automatic event logging.
            FacebookSdk.fullyInitialize();
        }
        FacebookSdk.setAutoLogAppEventsEnabled(isEnabled);
    }

}
