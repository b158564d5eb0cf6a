/*
 * Checks the top screen's point balance after signing in. Screens.top starts the app as a
 * returning user, and AppHost.next waits up to the given milliseconds for the next activity.
 * WebHost loads the page in a WebView and submits its form, and TestRuns.await waits until the
 * balance text matches. These helpers keep app state for the whole run, so each test ends it in
 * tearDown.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.melvovio.kaigaidpoint.AppHost;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.TestRuns;
import com.melvovio.kaigaidpoint.WebHost;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The point balance (J10) from the app's start: the member signs in on the login page in the
 * in-app browser, whose client keeps the cookies the page set; UW1004 on the ID and point service's
 * stand-in (stubs/server-data/members.json) then gives the balance the top menu and the points tab
 * show.
 */
@RunWith(RobolectricTestRunner.class)
public class PointBalanceTest {
    @After
    public void tearDown() {
        // Ends the run started through Screens.top, so the next test starts its own app.
        TestRuns.end();
    }

    /** Signs traveller1 in on the login page the browser screen opened. */
    static WebHost.Page signIn(Activity browser) throws Exception {
        // The assertion message is the loaded URL, so a failure shows which page appeared in place
        // of the sign-in form.
        WebView page = browser.findViewById(R.id.webview);
        WebHost.Page form = WebHost.load(page);
        assertTrue(form.url, form.body.contains("Sign in"));
        // Posts the credentials to the form's own URL and returns the page that follows.
        return WebHost.submit(page, form.url, "id=traveller1&password=sakura-2026");
    }

    /**
     * Returns null instead of throwing when the view is not in the current layout, for example
     * before the points tab is shown, so the await conditions simply stay false.
     */
    private static String shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    @Test
    public void signingInOnTheLoginPageShowsTheBalance() throws Exception {
        Activity top = Screens.top();
        top.findViewById(R.id.constraintlayout_top_topmenu_pointdisplay_showdpointbalance).performClick();
        Activity check = AppHost.next(5000);
        assertEquals(CheckMemberActivity.class, check.getClass());
        check.findViewById(R.id.login_btn).performClick();

        signIn(AppHost.next(5000));
        // The stored login cookie joins two name=value pairs with a colon, saved from what the
        // sign-in page set.
        assertEquals("spsp=3f9a61c2d7e04b58:g_smt_spsp2=b2c47e90a1d36f25", PreferencesUtil.getAuthCookie(top));
        // After sign-in the top activity is the next one to come up again.
        assertEquals(top, AppHost.next(5000));
        TestRuns.await(() -> "1280".equals(shown(top, R.id.textview_top_topmenu_point)));

        top.findViewById(R.id.item_base_navigation_point).performClick();
        TestRuns.await(() -> "1280".equals(shown(top, R.id.textview_point_dpoint)));
    }

    @Test
    public void theConfiguredSeasonColoursTheMembersOnlyScreen() throws Exception {
        Screens.configureTheme("summer");
        CheckMemberActivity check = Robolectric.setupActivity(CheckMemberActivity.class);
        MaterialButton login = check.findViewById(R.id.login_btn);
        // Reads the tint for the button's current drawable state with 0 as the default, so a tint
        // missing for that state fails the comparison with theme_summer.
        assertEquals(check.getColor(R.color.theme_summer), login.getBackgroundTintList().getColorForState(login.getDrawableState(), 0));
    }

    @Test
    public void failedBalanceCallLeadsToTheLoginPage() throws Exception {
        // Starting with a stored cookie that the balance call rejects makes the top screen show
        // its reload control instead of a balance.
        Activity top = Screens.top("spsp=0000:g_smt_spsp2=0000");
        View reload = top.findViewById(R.id.constraintlayout_top_topmenu_reload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        reload.performClick();

        Activity login = AppHost.next(5000);
        assertEquals(WebViewActivity.class, login.getClass());
        signIn(login);
        // The login browser finishes itself after a successful sign-in. Once the balance arrives,
        // the reload control goes back to GONE.
        assertTrue(login.isFinishing());
        TestRuns.await(() -> "1280".equals(shown(top, R.id.textview_top_topmenu_point)));
        assertEquals(View.GONE, top.findViewById(R.id.constraintlayout_top_topmenu_reload).getVisibility());
    }
}
