/*
 * Opens the points, Japan-info and games tabs of a returning user's top screen and follows the
 * links each one offers. Each tab test starts from Screens.top and uses AppHost.run to let the
 * tab's content appear. Pages opened from a tab are checked through assertPage, which loads them
 * with WebHost and requires a 200 response. The feed-item test builds an Item directly, without
 * starting the app.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.melvovio.kaigaidpoint.AppHost;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.TestRuns;
import com.melvovio.kaigaidpoint.WebHost;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The points (J12), Japan-info (J13) and games (J14) tabs from the app's start, with the content of
 * the Firestore stand-in and the RSS feed, and the pages they open loaded from the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @After
    public void tearDown() {
        // Ends the run started through Screens.top, so the next test starts its own app.
        TestRuns.end();
    }

    /** Opens the page a browser screen was started with; it must be the given URL and load. */
    private static void assertPage(Activity browser, int webViewId, String url) throws Exception {
        // Loads whatever URL the WebView was started with. The test fails unless that URL is
        // exactly the given one and the response code is 200.
        WebView view = browser.findViewById(webViewId);
        WebHost.Page page = WebHost.load(view);
        assertEquals(url, page.url);
        assertEquals(200, page.code);
    }

    @Test
    public void pointsTabShowsTheServicesTheStoresAndTheExchange() throws Exception {
        TopActivity top = Screens.top();
        top.findViewById(R.id.item_base_navigation_point).performClick();
        AppHost.run(500);
        assertEquals(View.VISIBLE, top.findViewById(R.id.include_point_main_service).getVisibility());
        // A single service row, matching the returning user's content.
        assertEquals(1, ((RecyclerView) top.findViewById(R.id.recyclerview_point_service)).getAdapter().getItemCount());

        top.findViewById(R.id.imageview_point_main_memberstore_store).performClick();
        assertPage(AppHost.next(5000), R.id.webview, "https://loyalty.example/global/store/index.html");

        TabLayout tabs = top.findViewById(R.id.tablayout_point);
        // Tab 1 of the points tab layout holds the exchange image. The test selects the tab and
        // runs the looper so the image is showing before the click.
        tabs.getTabAt(1).select();
        AppHost.run(500);
        top.findViewById(R.id.imageview_point_exchange).performClick();
        assertPage(AppHost.next(5000), R.id.webview, "https://loyalty.example/global/cauw/th/t1/index.html");
    }

    @Test
    public void japanInfoTabGroupsTheFeedByCategory() throws Exception {
        TopActivity top = Screens.top();
        top.findViewById(R.id.item_base_navigation_contents).performClick();
        AppHost.run(500);
        // the categories in order, five Onsen items in their block and the other two in the blog list
        List<String> shown = AppHost.texts(top);
        // The sublist runs from the first "Onsen" up to "Home", which isolates the tab's list.
        // Each category header comes before its items. The failure message is the whole list of
        // texts, so a mismatch shows what was actually displayed.
        assertEquals(shown.toString(), Arrays.asList("Onsen", "Five hot springs near Tokyo", "Kusatsu, a town built on hot water",
                "Hakone in one day", "Etiquette at a public bath", "Beppu's steaming streets",
                "Transport", "How to ride the Shinkansen", "Blog", "Onsen", "Outdoor baths with snow views",
                "Onsen", "Foot baths you can try for free"), shown.subList(shown.indexOf("Onsen"), shown.indexOf("Home")));
        // Index 1 is the second stored feed item. Its pubDate and enclosure are kept exactly as
        // read.
        JSONObject stored = new JSONArray(PreferencesUtil.getWowContents(top)).getJSONObject(1);
        assertEquals("Fri, 27 Feb 2026 12:00:00 +0900", stored.getString("pubDate"));
        assertEquals("https://wow-j.com/img/1002.png", stored.getString("enclosure"));

        // getChildAt counts attached views, not adapter positions. Child 1 is the second category
        // block, Transport, and the first child of its inner list is its only item.
        RecyclerView transport = (RecyclerView) ((RecyclerView) top.findViewById(R.id.recyclerview_contentlist_main))
                .getChildAt(1).findViewById(R.id.recyclerview_contentlist_main_item_alpha);
        transport.getChildAt(0).findViewById(R.id.imageview_contentlist_alpha).performClick();
        Activity article = AppHost.next(5000);
        assertEquals(WebViewCollapsingAppBarActivity.class, article.getClass());
        // The article URL reaches the browser screen in the rssGuid extra, and the item title
        // becomes the collapsing toolbar title.
        assertEquals("https://wow-j.com/en/articles/1002/", article.getIntent().getStringExtra("rssGuid"));
        assertEquals("How to ride the Shinkansen", ((CollapsingToolbarLayout) article.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertPage(article, R.id.webview, "https://wow-j.com/en/articles/1002/");
    }

    @Test
    public void feedItemWithAPlainHttpImageKeepsItsUrl() {
        // The last constructor argument is the image URL. Given with the http scheme, it comes
        // back from getEnclosure unchanged.
        assertEquals("http://wow-j.com/img/1003.png", new Item("Onsen", "https://wow-j.com/en/articles/1003/",
                "https://wow-j.com/en/articles/1003/", "Fri, 27 Feb 2026 12:00:00 +0900", "Onsen", "",
                "http://wow-j.com/img/1003.png").getEnclosure());
    }

    @Test
    public void gamesTabOpensTheGamesPageOfTheLanguage() throws Exception {
        TopActivity top = Screens.top();
        top.findViewById(R.id.item_base_navigation_game).performClick();
        AppHost.run(500);
        WebView game = top.findViewById(R.id.webview_gamedetail);
        // JavaScript and DOM storage must both be enabled on the game WebView.
        assertTrue(game.getSettings().getJavaScriptEnabled());
        assertTrue(game.getSettings().getDomStorageEnabled());
        assertPage(top, R.id.webview_gamedetail, "https://d-members.com/app/game/en/");
    }
}
