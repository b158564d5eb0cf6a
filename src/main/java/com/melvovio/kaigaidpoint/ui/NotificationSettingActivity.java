/*
 * Shows the stored push preference on a switch when the screen is created, then writes each change
 * of the switch back through PreferencesUtil and logs an event for it; the screen view is logged
 * on every resume.
 */
package com.melvovio.kaigaidpoint.ui;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

/**
 * プッシュ通知の設定
 * The app-wide push switch. FirebaseCloudMessagingService drops every message while it is off.
 */
public class NotificationSettingActivity extends BaseAppCompatActivity {

    private final static Constants.VIEW_NAME viewName = Constants.VIEW_NAME.NOTIFICATION_SETTING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // The switch is set up only here, so it shows the preference as it was when the screen was
        // created; onResume does not read it again.
        setPushNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to this screen logs another screen view.
        FirebaseManager.getInstance().screenView(viewName);
    }

    /**
     * プッシュ通知スイッチを設定
     */
    private void setPushNotification() {
        final CompoundButton theSwitch = findViewById(R.id.switch_notificationsetting_push);
        theSwitch.setChecked(PreferencesUtil.getPushNotification(this));
        // Attached after setChecked, so showing the stored state logs nothing.
        theSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The new value is stored right away on each change, before the event is logged.
            PreferencesUtil.setPushNotification(this, isChecked);
            FirebaseManager.getInstance().logEvent(FirebaseManager.EVENT_NAME_PUSH_SERVICE_SETTING, null);
        });
    }
}
