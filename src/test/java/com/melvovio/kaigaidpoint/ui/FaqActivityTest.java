package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * The FAQ in the language the start stored (here a Taiwanese device): the bundled page of that
 * language; its question links stay on the page, its "see more" links open the web page in the
 * screen with a close button; back returns to the bundled page.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    @Test
    public void showsThePageOfTheStoredLanguage() throws Exception {
        PreferencesUtil.setLanguage(RuntimeEnvironment.getApplication(), "zh-TW");
        FaqActivity faq = Robolectric.setupActivity(FaqActivity.class);
        WebView webView = faq.findViewById(R.id.webview);
        String page = "file:///android_asset/html/faq_zh-TW.html";
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = faq.getAssets().open("html/faq_zh-TW.html")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("dcm-kaigaidpoint://open/faq?index=1"));
        }

        // what the WebView does with the page's links
        WebViewClient client = shadowOf(webView).getWebViewClient();
        shadowOf(webView).pushEntryToHistory(page);
        client.onPageStarted(webView, page, null);
        client.onPageFinished(webView, page);
        View close = faq.findViewById(R.id.close);
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertTrue(client.shouldOverrideUrlLoading(webView, tap("dcm-kaigaidpoint://open/faq?index=2")));
        String more = "https://dpoint.jp/global/m/faq/index_zh-TW.html?no=2&url=" + page;
        assertFalse(client.shouldOverrideUrlLoading(webView, tap(more)));
        shadowOf(webView).pushEntryToHistory(more);
        client.onPageStarted(webView, more, null);
        assertEquals(View.VISIBLE, close.getVisibility());

        faq.findViewById(R.id.back).performClick();
        assertEquals(page, webView.getUrl());
        assertFalse(faq.isFinishing());
        close.performClick();
        assertTrue(faq.isFinishing());
    }

    /** A link the user taps on the page, as the WebView hands it to its client. */
    static WebResourceRequest tap(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
