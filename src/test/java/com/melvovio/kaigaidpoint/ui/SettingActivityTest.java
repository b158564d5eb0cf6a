/*
 * Walks from the top screen's settings icon into SettingActivity and taps every row of its two
 * lists. For each row it checks the started intent's class and, for web rows, its requestUrl
 * extra. The top activity's controller is kept so the Wi-Fi row's intent can be delivered back to
 * that same instance through newIntent. The test then checks the selected tab and the shown
 * fragment.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings icon of the home screen opens the settings and help menu; each of its rows opens
 * its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void everyRowOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before setup() so the top screen reads the flag while it is created.
        PreferencesUtil.setIsAlreadyPermissionDialogShown(app, true);
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity top = controller.get();
        // Lets posted main-thread work, such as layout, run before the settings icon is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        top.findViewById(R.id.imageview_top_topmenu_alpha_settings).performClick();
        Intent opened = shadowOf(top).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();

        Intent howToUse = click(settings, R.id.recyclerview_setting_helpandsupport, 0);
        assertEquals(TutorialActivity.class.getName(), howToUse.getComponent().getClassName());
        Intent aboutPoint = click(settings, R.id.recyclerview_setting_helpandsupport, 1);
        assertEquals(WebViewActivity.class.getName(), aboutPoint.getComponent().getClassName());
        // Web help rows open WebViewActivity with the page URL in the requestUrl extra. Both
        // expected URLs are built with the English language constant.
        assertEquals(Constants.getAboutDPointUrl(Constants.LANGUAGE.EN), aboutPoint.getStringExtra("requestUrl"));
        Intent aboutWifi = click(settings, R.id.recyclerview_setting_helpandsupport, 2);
        assertEquals(Constants.getAboutDWifiUrl(Constants.LANGUAGE.EN), aboutWifi.getStringExtra("requestUrl"));
        Intent faq = click(settings, R.id.recyclerview_setting_helpandsupport, 3);
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());

        // The array index is the row position. Adding or reordering a settings row means changing
        // this array in the same order. Row 2 maps to TopActivity.
        Class<?>[] screens = {NotificationSettingActivity.class, LocationSettingActivity.class, TopActivity.class,
                AppInformationActivity.class, EulaActivity.class, PrivacyPolicyWholeVersion.class,
                CookieServiceSettingActivity.class, OSSLicenseActivity.class};
        // Every row is tapped in turn, and each tap's intent is compared with the class at the
        // same index.
        for (int row = 0; row < screens.length; row++) {
            Intent screen = click(settings, R.id.recyclerview_setting_setting, row);
            assertEquals(screens[row].getName(), screen.getComponent().getClassName());
        }
        // the Wi-Fi service row comes back to the running top screen (singleTop) on its Wi-Fi tab
        controller.newIntent(click(settings, R.id.recyclerview_setting_setting, 2));
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView tabs = top.findViewById(R.id.bottomnavigationview_main);
        assertEquals(R.id.item_base_navigation_wifi, tabs.getSelectedItemId());
        // The fragment in constraintlayout_main must be a WifiFragment, so the tab change must
        // also swap the content.
        assertTrue(top.getSupportFragmentManager().findFragmentById(R.id.constraintlayout_main) instanceof WifiFragment);
    }

    /**
     * Taps one row of the given list and returns the intent it started. getNextStartedActivity
     * removes the intent it returns, so each call sees only the intent from its own tap.
     */
    private static Intent click(SettingActivity settings, int list, int row) {
        RecyclerView rows = settings.findViewById(list);
        // a row takes taps again a second after the last one
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(settings).getNextStartedActivity();
    }
}
