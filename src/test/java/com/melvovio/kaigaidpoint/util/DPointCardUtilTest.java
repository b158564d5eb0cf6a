package com.melvovio.kaigaidpoint.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.SdkContextInterface;
import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.activity.LoginActivity;
import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.dialog.BeforeLoginDialog;
import com.ixvano.android.dpointsdk.dialog.ExplainDialogFragment;
import com.ixvano.android.dpointsdk.dialog.TosDialog;
import com.ixvano.android.dpointsdk.dialog.WebViewIdentificationDialogFragment;
import com.ixvano.android.dpointsdk.service.PointInfoDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ResponseCache;

/**
 * The point card as TopActivity uses it: DPointCardUtil built, initialized, asked for the member's
 * club number and told to show the card. The SDK server's answers are fed through the JVM's
 * response cache (ServerFeed).
 */
@RunWith(RobolectricTestRunner.class)
public class DPointCardUtilTest {
    private static final String TOS_URL = "https://sdk-web.ixvano.example/tos.html";
    private static final String LOGIN_URL = "https://id.ixvano.example/login";
    private static final String SETTINGS = "{\"resultCode\":\"0000\",\"tosUrl\":\"" + TOS_URL + "\","
            + "\"faqUrl\":\"https://sdk-web.ixvano.example/faq.html\",\"loginUrl\":\"" + LOGIN_URL + "\","
            + "\"loginCompletionUrl\":\"https://id.ixvano.example/login/done\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServerFeed feed = new ServerFeed();

    @Before
    public void setUp() {
        ResponseCache.setDefault(feed);
    }

    @After
    public void tearDown() {
        ResponseCache.setDefault(null);
    }

    /** @return "success" or the error code onFailed reported */
    private String initialize(DPointCardUtil util) throws InterruptedException {
        final String[] result = new String[1];
        assertTrue(util.initialize(new SdkContextInterface.InitializeListener() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFailed(int errorCode) {
                result[0] = String.valueOf(errorCode);
            }
        }));
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializedSdkShowsTheStoredMembersCard() throws Exception {
        feed.answer("/v1/store/settings", SETTINGS);
        DPointCardUtil util = new DPointCardUtil(app);

        assertEquals("success", initialize(util));
        assertTrue(feed.lastUrl().contains("storeId=YOUR_STORE_ID&storeToken=Mn3s4"));

        AppContext.getInstance().getPointDataStore().saveLogin("session-1", "1234567890123456");
        assertEquals("1234567890123456", util.getDPointClubId());
        assertTrue(util.getCardStatus());

        util.showDPointCard();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), started.getComponent().getClassName());
        CardActivity card = Robolectric.buildActivity(CardActivity.class, started).setup().get();
        assertEquals("1234 5678 9012 3456",
                ((TextView) card.findViewById(R.id.tv_club_number)).getText().toString());
        assertEquals(PointInfoDownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loggedOutCardGoesThroughTermsToTheLoginPage() throws Exception {
        feed.answer("/v1/store/settings", SETTINGS);
        DPointCardUtil util = new DPointCardUtil(app);
        assertEquals("success", initialize(util));
        assertNull(util.getDPointClubId());
        assertFalse(util.getCardStatus());

        util.showDPointCard();
        CardActivity card = Robolectric.buildActivity(CardActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        click(find(card, BeforeLoginDialog.class), R.id.fl_btn_login);

        TosDialog tos = find(card, TosDialog.class);
        WebView terms = tos.getDialog().findViewById(R.id.wv_tos);
        assertEquals(TOS_URL, shadowOf(terms).getLastLoadedUrl());
        assertFalse(tos.getDialog().findViewById(R.id.fl_tos_agreed_button).isEnabled());
        shadowOf(terms).getWebViewClient().onPageFinished(terms, TOS_URL);
        click(tos, R.id.fl_tos_agreed_button);
        assertTrue(AppContext.getInstance().getPointDataStore().isRegistered());

        click(find(card, ExplainDialogFragment.class), R.id.fl_btn_login);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(card.isFinishing());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        WebViewIdentificationDialogFragment page = find(loginActivity, WebViewIdentificationDialogFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        WebView loginPage = page.getDialog().findViewById(R.id.webViewLogin);
        assertEquals(LOGIN_URL, shadowOf(loginPage).getLastLoadedUrl());
    }

    @Test
    public void failedInitializeLeavesTheCardClosed() throws Exception {
        feed.answer("/v1/store/settings", "{\"resultCode\":\"2001\"}");
        DPointCardUtil util = new DPointCardUtil(app);
        assertEquals("2001", initialize(util));

        feed.answer("/v1/store/settings", "<html>Service unavailable</html>");
        assertEquals("-3", initialize(util));

        assertNull(util.getDPointClubId());
        assertFalse(util.getCardStatus());
        util.showDPointCard();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
