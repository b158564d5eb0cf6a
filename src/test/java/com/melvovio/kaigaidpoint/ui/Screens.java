package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.melvovio.kaigaidpoint.AppHost;
import com.melvovio.kaigaidpoint.TestRuns;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the app's start for a returning user (TestRuns.returningUser: tutorial and terms
 * done, the location guide seen, the Firestore stand-in's content), from the launcher to the top
 * screen. Tests that use it call TestRuns.end() after.
 */
final class Screens {
    static final String CONTENT = "stubs/firestore-data/content.json";

    private Screens() {
    }

    /** Stores the app configuration as the content sync does, naming the given season's theme. */
    static void configureTheme(String theme) throws JSONException {
        PreferencesUtil.setConfiguration(RuntimeEnvironment.getApplication(), new JSONArray().put(new JSONObject().put("theme", theme)
                .put("androidForcedVersion", "").put("androidArbitraryVersion", "").put("terminated", false)).toString());
    }

    /** The top screen of a signed-out user. */
    static TopActivity top() throws InterruptedException {
        return top(null);
    }

    /** The top screen of a user whose stored login cookie is the given one. */
    static TopActivity top(String authCookie) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TestRuns.returningUser(app);
        if (authCookie != null) {
            PreferencesUtil.setAuthCookie(app, authCookie);
        }
        Activity screen = AppHost.launch();
        while (screen != null && !(screen instanceof TopActivity)) {
            screen = AppHost.next(15000);
        }
        assertTrue("the top screen opens", screen instanceof TopActivity);
        AppHost.run(500);
        return (TopActivity) screen;
    }
}
