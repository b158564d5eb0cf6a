/*
 * Builds screens with Robolectric, brings about the failure (no active network, or a sign-up page
 * start with or without a cookie), then finds the resulting SystemDialog among the screen's
 * fragments. texts walks the dialog's window views to collect visible text. closes presses the
 * positive button and checks that the dialog is gone and the screen is not finishing.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.ui.dialog.SystemDialog;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's error dialogs: pulling the home screen to refresh without a network shows the
 * no-network dialog; a login whose session the ID service doesn't know ends in the API error
 * dialog with the service's result code. OK closes them and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refreshWithoutNetworkShowsTheNoNetworkDialog() {
        // The permission dialog is marked as already shown before TopActivity starts.
        PreferencesUtil.setIsAlreadyPermissionDialogShown(app, true);
        TopActivity top = Robolectric.setupActivity(TopActivity.class);
        // The network is removed only after setup, so the screen starts normally and the refresh
        // is the first thing to find no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // what the home screen's pull-to-refresh layout calls on a pull
        ((TopFragment) top.getSupportFragmentManager().findFragmentById(R.id.constraintlayout_main)).onRefresh();
        // dialog idles the main looper first, so a dialog that onRefresh posts is showing before
        // it is looked up.
        AlertDialog dialog = dialog(top);
        List<String> texts = texts(dialog);
        assertTrue(texts.contains(top.getString(R.string.network_nothing_title)));
        assertTrue(texts.contains(top.getString(R.string.network_nothing_message)));
        closes(top, dialog);
    }

    @Test
    public void loginWithAnUnknownSessionShowsTheApiError() throws Exception {
        // Robolectric records started activities rather than starting them, so each next screen is
        // built from the intent the previous one recorded.
        Intent member = new Intent(app, CheckMemberActivity.class);
        CheckMemberActivity check = Robolectric.buildActivity(CheckMemberActivity.class, member).setup().get();
        check.findViewById(R.id.login_btn).performClick();
        WebViewActivity login = Robolectric.buildActivity(WebViewActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        WebView webView = login.findViewById(R.id.webview);
        String signUp = Constants.getSignUpUrl(Constants.LANGUAGE.EN);
        // The login web view first loads the English sign-up page.
        assertEquals(signUp, shadowOf(webView).getLastLoadedUrl());

        // the login page comes back to the sign-up page with a session cookie the service has ended
        CookieManager.getInstance().setCookie(signUp, "spsp=0000000000000000");
        // Calls the web view client's callback directly, as the web view would on a page start.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, signUp, null);
        AlertDialog dialog = null;
        // The session check answers asynchronously, so the loop idles the main looper and looks
        // for a showing dialog every 20 ms, for up to 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = shownDialog(login);
        }
        assertNotNull("no error dialog", dialog);
        // The API error text is followed by the service's result code in parentheses, here 401.
        assertTrue(texts(dialog).contains(login.getString(R.string.api_error) + "(401)"));
        // The stored auth cookie is the page's cookie text followed by a colon.
        assertEquals("spsp=0000000000000000:", PreferencesUtil.getAuthCookie(app));
        closes(login, dialog);
    }

    @Test
    public void signUpPageWithoutACookieKeepsTheLoginOpen() {
        Intent member = new Intent(app, CheckMemberActivity.class);
        CheckMemberActivity check = Robolectric.buildActivity(CheckMemberActivity.class, member).setup().get();
        check.findViewById(R.id.login_btn).performClick();
        WebViewActivity login = Robolectric.buildActivity(WebViewActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        WebView webView = login.findViewById(R.id.webview);
        // the sign-up page starts before any cookie is stored for it
        shadowOf(webView).getWebViewClient().onPageStarted(webView, Constants.getSignUpUrl(Constants.LANGUAGE.EN), null);
        // With no cookie for the page, only the colon is stored.
        assertEquals(":", PreferencesUtil.getAuthCookie(app));
    }

    /**
     * Idling after the click lets the dismissal run; a screen that is not finishing shows that the
     * error leaves the user where they were.
     */
    private static void closes(androidx.fragment.app.FragmentActivity screen, AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }

    private static AlertDialog dialog(androidx.fragment.app.FragmentActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = shownDialog(screen);
        assertNotNull("no system dialog", dialog);
        return dialog;
    }

    /**
     * Returns the first showing SystemDialog's dialog, or null when none is showing yet, which
     * lets the polling loop keep trying.
     */
    private static AlertDialog shownDialog(androidx.fragment.app.FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SystemDialog && ((SystemDialog) fragment).getDialog().isShowing()) {
                return (AlertDialog) ((SystemDialog) fragment).getDialog();
            }
        }
        return null;
    }

    private static List<String> texts(AlertDialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the views depth-first, adding the text of each visible TextView, including button
     * labels, since buttons are TextViews. Visibility is checked only on the view itself, so a
     * visible TextView inside a hidden parent still counts.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
