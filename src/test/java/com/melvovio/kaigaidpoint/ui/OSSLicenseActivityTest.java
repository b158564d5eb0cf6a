/*
 * Checks that OSSLicenseActivity loads a bundled HTML asset into its WebView. It then opens that
 * same asset and checks that it names a known library and licence.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The licence screen shows the asset page that names the libraries and their licences.
 */
@RunWith(RobolectricTestRunner.class)
public class OSSLicenseActivityTest {

    @Before
    public void setUp() {
        // Runs before each test on the Robolectric application, so the activity starts with
        // FirebaseManager's setup already done.
        FirebaseManager.getInstance().initFirebase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheLicencePage() throws Exception {
        OSSLicenseActivity activity = Robolectric.setupActivity(OSSLicenseActivity.class);
        WebView webView = activity.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/oss_licenses.html", url);

        String page;
        try (InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("OkHttp"));
        assertTrue(page.contains("Apache License"));
    }
}
