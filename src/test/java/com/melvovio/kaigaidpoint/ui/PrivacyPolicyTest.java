/*
 * Covers both privacy policy screens and the three ways in: the cookie settings link opens the
 * simple version, its read-more opens the whole version, and settings row 5 also opens the whole
 * version. Each step captures the intent the previous screen started and builds the next activity
 * from it. It then checks the WebView's last loaded URL and which close controls are visible. The
 * second test stores the third-party tracking flag first, which adds a type query to the whole
 * page's URL.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/**
 * The privacy policy: the short page from the cookie settings' link, whose "read more" opens the full
 * page closed by X; and the full page from the settings menu, marked for the app when tracking is
 * off, closed by back.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    @Test
    public void shortPageReadsMoreIntoTheFullOne() throws Exception {
        // the cookie settings' link to the policy (the tutorial's last page links it too)
        CookieServiceSettingActivity cookies = Robolectric.setupActivity(CookieServiceSettingActivity.class);
        // The notice text is a Spanned whose first ClickableSpan is the policy link. Calling its
        // onClick does what a tap on the link would do.
        TextView notice = cookies.findViewById(R.id.kdp_051_a_4);
        assertTrue(notice.getText().toString().endsWith("see the Privacy Policy."));
        Spanned text = (Spanned) notice.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(notice);
        Intent policy = shadowOf(cookies).getNextStartedActivity();

        // Building from the captured intent passes on any extras the cookie screen set, which
        // decide which controls show.
        PrivacyPolicySimpleVersion simple = Robolectric.buildActivity(PrivacyPolicySimpleVersion.class, policy).setup().get();
        assertAsset(simple, "html/policy_simple.html", url(simple));
        // Reached this way, the simple page hides back. The whole page opened from it hides both
        // back and the read-more area, and closes with X.
        assertEquals(View.GONE, simple.findViewById(R.id.back).getVisibility());

        simple.findViewById(R.id.read_more).performClick();
        Intent more = shadowOf(simple).getNextStartedActivity();
        assertEquals(PrivacyPolicyWholeVersion.class.getName(), more.getComponent().getClassName());

        PrivacyPolicyWholeVersion full = Robolectric.buildActivity(PrivacyPolicyWholeVersion.class, more).setup().get();
        assertAsset(full, "html/policy_full.html", url(full));
        assertEquals(View.GONE, full.findViewById(R.id.back).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.read_more_area).getVisibility());
        // Tapping close must finish the activity, so isFinishing turns true straight after the
        // click.
        full.findViewById(R.id.close).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void fullPageFromSettingsCarriesTheAppTypeWithTrackingOff() throws Exception {
        // The flag is stored before the settings screen and the whole page are created, because
        // the URL is checked right after setup.
        PreferencesUtil.setThirPartyTrackingDisabled(RuntimeEnvironment.getApplication(), true);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        Intent opened = NotificationSettingActivityTest.openSettingRow(settings, 5);

        PrivacyPolicyWholeVersion full = Robolectric.buildActivity(PrivacyPolicyWholeVersion.class, opened).setup().get();
        // The whole URL is compared, so the query must be exactly type=app on the asset path.
        assertEquals("file:///android_asset/html/policy_full.html?type=app", url(full));
        assertEquals(View.GONE, full.findViewById(R.id.close).getVisibility());
        full.findViewById(R.id.back).performClick();
        assertTrue(full.isFinishing());
    }

    /**
     * Reads the URL from the WebView's shadow. It is null if nothing was loaded, which fails any
     * comparison with it.
     */
    private static String url(android.app.Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Checks that the URL points at the given asset and that the asset exists and has content.
     * open throws if the file is missing, and read returns -1 on an empty file.
     */
    private static void assertAsset(android.app.Activity screen, String asset, String url) throws Exception {
        assertEquals("file:///android_asset/" + asset, url);
        try (InputStream in = screen.getAssets().open(asset)) {
            assertTrue(in.read() > 0);
        }
    }
}
