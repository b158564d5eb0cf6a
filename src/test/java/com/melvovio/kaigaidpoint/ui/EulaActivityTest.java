package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The terms of use when a newer version awaits agreement (the start opens them after the tutorial
 * was seen): the page is the bundled one, only Agree leads on, and it stores the agreed version and
 * opens the top screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

    @Test
    public void agreeStoresTheVersionAndOpensTop() {
        PreferencesUtil.setIsFirstBoot(RuntimeEnvironment.getApplication(), false);
        assertEquals(1, PreferencesUtil.getEulaAgreed(RuntimeEnvironment.getApplication()));

        EulaActivity eula = Robolectric.setupActivity(EulaActivity.class);
        WebView page = eula.findViewById(R.id.webview);
        assertEquals("file:///android_asset/html/service.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, eula.findViewById(R.id.close).getVisibility());
        assertEquals(View.GONE, eula.findViewById(R.id.back).getVisibility());

        eula.findViewById(R.id.eula_agreement_button).performClick();
        assertEquals(2, PreferencesUtil.getEulaAgreed(eula));
        Intent top = shadowOf(eula).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        assertTrue(eula.isFinishing());
        assertFalse(PreferencesUtil.getIsFirstBoot(eula));
    }
}
