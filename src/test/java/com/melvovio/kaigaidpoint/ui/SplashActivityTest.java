/*
 * Starts the app from the launcher or a link and checks where SplashActivity routes after reading
 * its configuration. Each test can write a temporary copy of the content JSON with chosen
 * configuration fields, and points the firestore.data system property at it. The property is
 * cleared after every test so the next one reads the default content again. Once loading finishes,
 * the first-boot and EULA flags in PreferencesUtil choose between the tutorial and the top screen.
 * While a termination or update dialog holds the splash, the tests expect PreferencesUtil.getTop
 * to stay "{}".
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvovio.kaigaidpoint.AppHost;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The launch job from the launcher: the splash reads the configuration from the Firestore stand-in
 * (stubs/firestore-data) and routes by it, then by the first-boot and terms flags.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void clearContent() {
        // Runs even when a test fails, so a temporary content file never carries over into the
        // next test.
        System.clearProperty("firestore.data");
    }

    /** The Firestore stand-in's content, its configuration document set to these fields. */
    private static void content(String... configuration) throws Exception {
        // Arguments are read as name/value pairs. content("terminated", "true") sets the boolean
        // true; content("androidForcedVersion", "1.03.0") stores the string. An odd count throws
        // on the missing value, and no arguments leaves the configuration as read.
        JSONObject content = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/firestore-data/content.json")), StandardCharsets.UTF_8));
        JSONObject android = content.getJSONObject("configurations").getJSONObject("android");
        for (int i = 0; i < configuration.length; i += 2) {
            // Only the exact text "true" becomes a boolean. Every other value, including "false",
            // is stored as a string.
            android.put(configuration[i], configuration[i + 1].equals("true") ? (Object) true : configuration[i + 1]);
        }
        // A fresh temporary file per call, removed when the JVM exits.
        File file = File.createTempFile("firestore", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), content.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firestore.data", file.getPath());
    }

    @Test
    public void firstBootLoadsTheContentThenOpensTheTutorial() throws Exception {
        // Unchanged content on a first boot: the tutorial opens, and only after the content is
        // stored, which getTop shows.
        content();
        AppHost.launch();
        Activity next = AppHost.next(20000);
        assertEquals(TutorialActivity.class, next.getClass());
        assertTrue(PreferencesUtil.getTop(next).contains("Spring festivals in Tokyo"));
    }

    @Test
    public void aReturningUsersLinkOpensTheSplashThenTheTopScreenWithItsHomeTabAndTheContent() throws Exception {
        content();
        // Both flags are set before the link opens, so routing skips the tutorial and terms and
        // goes to the top screen.
        PreferencesUtil.setIsFirstBoot(RuntimeEnvironment.getApplication(), false);
        PreferencesUtil.setEulaAgreed(RuntimeEnvironment.getApplication());
        // Opens the app through a VIEW intent carrying an https link instead of the launcher
        // intent; the splash still comes first.
        Activity splash = AppHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://hpcd.adj.st/open/dpointcard")));
        assertEquals(SplashActivity.class, splash.getClass());
        Activity top = AppHost.next(20000);
        assertEquals(TopActivity.class, top.getClass());
        AppHost.show(top);
        // The home tab must be selected when the top screen is reached this way.
        assertEquals(R.id.item_base_navigation_home,
                ((BottomNavigationView) top.findViewById(R.id.bottomnavigationview_main)).getSelectedItemId());
        assertTrue(AppHost.texts(top).contains("A walk through Asakusa"));
    }

    @Test
    public void aTerminatedServiceOpensTheTerminationScreenOnly() throws Exception {
        content("terminated", "true");
        Activity splash = AppHost.launch();
        Activity next = AppHost.next(20000);
        assertEquals(ServiceTerminationActivity.class, next.getClass());
        // Routing to the termination screen finishes the splash, and the content is never stored.
        assertTrue(splash.isFinishing());
        assertEquals("{}", PreferencesUtil.getTop(splash));
    }

    @Test
    public void aForcedUpdateHoldsTheSplashAtTheUpdateDialog() throws Exception {
        content("androidForcedVersion", "1.03.0");
        Activity splash = AppHost.launch();
        // Null means no activity started within five seconds, so the forced-update dialog holds
        // the splash.
        assertNull(AppHost.next(5000));
        assertTrue(AppHost.texts(splash).contains(splash.getString(R.string.force_update_title)));
        assertEquals("{}", PreferencesUtil.getTop(splash));

        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's main-thread work before the started intent is read.
        AppHost.run(100);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button starts a VIEW intent whose data ends with the app's own package id.
        assertTrue(store.getDataString().endsWith("id=com.melvovio.kaigaidpoint"));
    }

    @Test
    public void aForcedUpdateStaysAfterARetryOnTheNoNetworkDialog() throws Exception {
        content("androidForcedVersion", "1.03.0");
        // Built with a controller instead of AppHost.launch so the test can drive pause, stop and
        // restart itself.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        AppHost.run(1000);
        ConnectivityManager connectivity = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so it can be put back after going offline.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);

        // back to the splash while offline: the no-network dialog, then the network returns
        controller.pause().stop();
        // With no active network, the restart shows the no-network dialog. The network comes back
        // before the dialog's positive button is tapped as a retry.
        network.setActiveNetworkInfo(null);
        controller.restart().start().resume();
        AppHost.run(100);
        network.setActiveNetworkInfo(connected);
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The retry must not skip the forced update: no next activity, no stored content, and the
        // update title still on screen.
        assertNull(AppHost.next(5000));
        assertEquals("{}", PreferencesUtil.getTop(splash));
        assertTrue(AppHost.texts(splash).contains(splash.getString(R.string.force_update_title)));
    }

    @Test
    public void laterOnAnOptionalUpdateGoesOnLoading() throws Exception {
        // An optional version shows the any-update dialog, and the content is not stored while the
        // dialog is open.
        content("androidArbitraryVersion", "1.02.21");
        Activity splash = AppHost.launch();
        AppHost.run(1000);
        assertTrue(AppHost.texts(splash).contains(splash.getString(R.string.any_update_title)));
        assertEquals("{}", PreferencesUtil.getTop(splash));

        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button lets loading go on, and a first boot then reaches the tutorial.
        assertEquals(TutorialActivity.class, AppHost.next(20000).getClass());
    }
}
