/*
 * Tests DPointCardUtil together with the SDK's own screens under Robolectric. Each test builds the
 * util and initializes it through a listener that the helper polls for. It then opens CardActivity
 * from the intent that showDPointCard recorded and clicks through the SDK dialogs. The helpers
 * idle the main looper before reading fragments, because the dialogs are added by pending
 * transactions. Server data comes from the folder named by the standin.data system property:
 * serveStores points it at a temporary folder, and tearDown puts back the value read when the
 * class loaded. loginScreen and download chain these steps for the tests that need a sign-in or
 * point info.
 */
package com.melvovio.kaigaidpoint.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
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
import com.ixvano.android.dpointsdk.dialog.CardDesignErrorDialog;
import com.ixvano.android.dpointsdk.dialog.ConfirmDialogFragment;
import com.ixvano.android.dpointsdk.dialog.ExplainDialogFragment;
import com.ixvano.android.dpointsdk.dialog.NoMemberDialogFragment;
import com.ixvano.android.dpointsdk.dialog.TosDialog;
import com.ixvano.android.dpointsdk.dialog.WebViewIdentificationDialogFragment;
import com.ixvano.android.dpointsdk.service.PointInfoDownloadService;
import com.melvovio.kaigaidpoint.TestRuns;
import com.melvovio.kaigaidpoint.WebHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The point card as TopActivity uses it: DPointCardUtil built, initialized, asked for the member's
 * club number and told to show the card. The SDK server is the local stand-in (stubs/, its store
 * YOUR_STORE_ID in stubs/server-data/pointcard/stores.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DPointCardUtilTest {
    /**
     * The SDK's terms page, which the terms dialog must load in its own WebView.
     */
    private static final String TOS_URL = "https://sdk-web.ixvano.example/tos.html";
    /**
     * The sign-in page that the login WebView opens; loginScreen also sets the spsp cookie for
     * this URL.
     */
    private static final String LOGIN_URL = "https://dpoint.jp/global/cauw/auth/app/index.html?next=/global/cauw/auth/app/done.html";
    /**
     * Read once when the class loads, before any test changes it, so tearDown has the original
     * value to restore.
     */
    private static final String DATA = System.getProperty("standin.data");
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        if (DATA != null) {
            System.setProperty("standin.data", DATA);
        }
    }

    /** Points the stand-in at a data folder whose store table is the given JSON (null: none). */
    private void serveStores(String json) throws Exception {
        // A new folder under the rule's temporary folder, which the rule deletes after the test.
        File data = folder.newFolder();
        // With null the folder stays empty, so no store table exists and the server fails, as the
        // test's own note says.
        if (json != null) {
            Files.createDirectories(data.toPath().resolve("pointcard"));
            Files.write(data.toPath().resolve("pointcard/stores.json"), json.getBytes(StandardCharsets.UTF_8));
        }
        // The changed property is picked up by the next server request, as the second initialize
        // in the failure test shows.
        System.setProperty("standin.data", data.getPath());
    }

    /** @return "success" or the error code onFailed reported */
    private String initialize(DPointCardUtil util) throws InterruptedException {
        // A one-element array lets the anonymous listener write the outcome back; null means no
        // callback has come yet.
        final String[] result = new String[1];
        // The synchronous return must be true, and the outcome arrives later through the listener.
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
        // Polls at most 500 times with a 10 ms sleep, about five seconds, idling the main looper
        // each time so callbacks posted there can run; if none came, null is returned.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    /**
     * Returns the first attached fragment of the type after idling, and fails the test if there is
     * none.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static <T extends Fragment> T await(FragmentActivity activity, Class<T> type) throws Exception {
        // Waits until a fragment of the type is attached, for dialogs shown after background work,
        // then fetches it through find.
        TestRuns.await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return find(activity, type);
    }

    /**
     * Clicks a view inside the dialog's window, then idles so that whatever the click posted, such
     * as the next dialog or an activity start, has run.
     */
    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CardActivity openCard(DPointCardUtil util) {
        util.showDPointCard();
        // The shadow only records the started intent, so the card activity is built by hand from
        // that intent.
        return Robolectric.buildActivity(CardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Signed out, the terms agreed, the ID login cookie set: the card's Next, then Log in. */
    private LoginActivity loginScreen(String spsp) throws Exception {
        DPointCardUtil util = new DPointCardUtil(app);
        assertEquals("success", initialize(util));
        // Marking the terms as agreed skips the terms dialog, so the explain dialog follows the
        // before-login one directly.
        AppContext.getInstance().getPointDataStore().saveTosAgreed();
        // The spsp cookie on the sign-in URL selects the account the sign-in page sees; each
        // caller notes which account its value stands for.
        CookieManager.getInstance().setCookie(LOGIN_URL, "spsp=" + spsp);
        CardActivity card = openCard(util);
        click(find(card, BeforeLoginDialog.class), R.id.fl_btn_login);
        click(find(card, ExplainDialogFragment.class), R.id.fl_btn_login);
        // Login in the explain dialog records a LoginActivity intent, which is built here the same
        // way as the card.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Runs the point-info download once the card screen has started it. */
    private void download() throws Exception {
        ComponentName service = new ComponentName(app, PointInfoDownloadService.class);
        // Waits for the card screen to request PointInfoDownloadService, clears that record so the
        // next download waits for a new request, then creates the service and delivers one start
        // command to it directly.
        TestRuns.await(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(s -> service.equals(s.getComponent())));
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(PointInfoDownloadService.class).create().startCommand(0, 1);
    }

    @Test
    public void initializedSdkShowsTheStoredMembersCard() throws Exception {
        DPointCardUtil util = new DPointCardUtil(app);

        assertEquals("success", initialize(util));

        // A saved session and club number after initialize are enough for the util to report a
        // signed-in member with an open card status.
        AppContext.getInstance().getPointDataStore().saveLogin("session-1", "1234567890123456");
        assertEquals("1234567890123456", util.getDPointClubId());
        assertTrue(util.getCardStatus());

        shadowOf(app).clearStartedServices(); // the Application's geofencing start's status service
        util.showDPointCard();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), started.getComponent().getClassName());
        CardActivity card = Robolectric.buildActivity(CardActivity.class, started).setup().get();
        // The card shows the 16 digits in groups of four separated by spaces: 1234567890123456
        // becomes 1234 5678 9012 3456.
        assertEquals("1234 5678 9012 3456",
                ((TextView) card.findViewById(R.id.tv_club_number)).getText().toString());
        // Opening a signed-in member's card starts the point-info download.
        assertEquals(PointInfoDownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loggedOutCardGoesThroughTermsToTheLoginPage() throws Exception {
        DPointCardUtil util = new DPointCardUtil(app);
        assertEquals("success", initialize(util));
        // Without a stored login, the club id is null and the card status is false.
        assertNull(util.getDPointClubId());
        assertFalse(util.getCardStatus());

        util.showDPointCard();
        CardActivity card = Robolectric.buildActivity(CardActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        click(find(card, BeforeLoginDialog.class), R.id.fl_btn_login);

        TosDialog tos = find(card, TosDialog.class);
        WebView terms = tos.getDialog().findViewById(R.id.wv_tos);
        assertEquals(TOS_URL, shadowOf(terms).getLastLoadedUrl());
        // The agree button is disabled before the terms page has loaded.
        assertFalse(tos.getDialog().findViewById(R.id.fl_tos_agreed_button).isEnabled());
        WebHost.load(terms);
        assertNull(shadowOf(app).getNextStartedActivity()); // the terms page stays in the dialog
        click(tos, R.id.fl_tos_agreed_button);
        // Agreeing marks the point data store as registered.
        assertTrue(AppContext.getInstance().getPointDataStore().isRegistered());

        click(find(card, ExplainDialogFragment.class), R.id.fl_btn_login);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The card finishes as the login starts, so the sign-in screen takes its place.
        assertTrue(card.isFinishing());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        WebViewIdentificationDialogFragment page = find(loginActivity, WebViewIdentificationDialogFragment.class);
        // Idles again so the dialog's WebView has loaded its URL before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView loginPage = page.getDialog().findViewById(R.id.webViewLogin);
        assertEquals(LOGIN_URL, shadowOf(loginPage).getLastLoadedUrl());
    }

    @Test
    public void anotherIdSignsInOnTheSignInPage() throws Exception {
        LoginActivity login = loginScreen("8d20b5f4c91a7e36"); // traveller2: no club membership
        ((AlertDialog) await(login, NoMemberDialogFragment.class).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the no-member dialog's positive button, the same sign-in dialog stays open to take
        // another ID.
        WebView page = find(login, WebViewIdentificationDialogFragment.class).getDialog().findViewById(R.id.webViewLogin);
        WebHost.Page form = WebHost.load(page);
        // The page that loads is the ID login form, not the completion page.
        assertTrue(form.url.contains("/login.html?"));
        WebHost.submit(page, form.url, "id=traveller1&password=sakura-2026"); // ends on the completion URL
        TestRuns.await(login::isFinishing);
        // The club number of the ID that just signed in is now stored.
        assertEquals("4000123456781234", AppContext.getInstance().getPointDataStore().getClubNumber(false));
    }

    @Test
    public void expiredSessionLeadsToTheLogin() throws Exception {
        DPointCardUtil util = new DPointCardUtil(app);
        assertEquals("success", initialize(util));
        // The server does not know this session, so the download leads to a confirm dialog, and
        // opening the card again shows the before-login dialog.
        AppContext.getInstance().getPointDataStore().saveLogin("unknown-session", "4000123456781234");
        CardActivity card = openCard(util);
        download();
        await(card, ConfirmDialogFragment.class);
        find(openCard(util), BeforeLoginDialog.class);
    }

    @Test
    public void uncontractedCardDesignOffersItsChange() throws Exception {
        LoginActivity login = loginScreen("5c7e19a4f2b08d63"); // traveller3: card design not contracted
        // For this account the login finishes by itself and starts the card screen.
        TestRuns.await(login::isFinishing);
        CardActivity card = Robolectric.buildActivity(CardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        download();
        ((AlertDialog) await(card, CardDesignErrorDialog.class).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second download after the positive button must leave the design field reading "05".
        download();
        TextView design = card.findViewById(R.id.tv_card_design);
        TestRuns.await(() -> design.getText().toString().equals("05"));
    }

    @Test
    public void failedInitializeLeavesTheCardClosed() throws Exception {
        // The store table has an entry for the app's store with empty settings, and initialize
        // reports error code 2001.
        serveStores("{\"stores\":[{\"storeId\":\"YOUR_STORE_ID\",\"tokens\":{\"other\":\"en\"},\"settings\":{}}]}");
        DPointCardUtil util = new DPointCardUtil(app);
        assertEquals("2001", initialize(util));

        serveStores(null); // the server fails: HTTP 500
        // A failing server is reported as -3.
        assertEquals("-3", initialize(util));

        // After the failed initializations the card stays closed: no club id, a false status, and
        // showDPointCard starts no activity.
        assertNull(util.getDPointClubId());
        assertFalse(util.getCardStatus());
        util.showDPointCard();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
