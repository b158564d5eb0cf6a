package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.ui.adapter.contentlist.ContentViewHolderTypeAlpha;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A Japan-info article tapped in the content list opens in the collapsing-app-bar web view, titled
 * with the article.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewCollapsingAppBarActivityTest {
    private static final String URL = "https://wow.example/en/article/1";

    @Test
    public void articleFromContentListOpensItsPage() {
        Activity host = Robolectric.setupActivity(NotificationSettingActivity.class);
        View row = LayoutInflater.from(host).inflate(R.layout.item_contentlist_alpha, null);
        ContentViewHolderTypeAlpha holder = new ContentViewHolderTypeAlpha(row);
        holder.init(new Item("Cherry blossoms", URL, "guid-1", "Mon, 01 Apr 2024 00:00:00 +0900", "Travel",
                "https://wow.example/img/1.jpg"));
        row.findViewById(R.id.imageview_contentlist_alpha).performClick();

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewCollapsingAppBarActivity.class.getName(), opened.getComponent().getClassName());
        WebViewCollapsingAppBarActivity activity = Robolectric.buildActivity(WebViewCollapsingAppBarActivity.class, opened).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        CollapsingToolbarLayout bar = activity.findViewById(R.id.toolbar_layout);
        assertEquals("Cherry blossoms", bar.getTitle().toString());
    }
}
