/*
 * Checks the news inbox opened from the top screen's inbox icon, and the detail and video screens
 * it leads to, by driving the real activities under Robolectric. Before each test, four news items
 * are cached through PreferencesUtil. openInbox builds the top screen, clicks the icon and starts
 * the inbox from the intent that click recorded; openDetail goes one step further through the
 * second row. The main looper is idled after each setup or click because list layout, fragment
 * work and page changes are posted rather than done at once.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Cached news (as the content sync stores them) from the home screen's bell: the inbox lists those
 * in their publish window, newest first, with the "new" badge, and opens each by its link type
 * (browser, in-app web page, detail screen). The detail screen shows the item's images, body and
 * web site button and plays its video; the player's stand-in loads the video it is given, and a
 * video that never loads ends in the timeout dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {
    /**
     * Link of every cached item; the web-page and browser assertions expect it back unchanged in
     * the started intent.
     */
    private static final String SITE = "https://wow-j.com/en/index.html";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void cachedNews() throws Exception {
        // Four items whose linkDestination values 2, 4 and 3 each lead to a different kind of
        // screen below. The publishedAt dates give the order guide, festival, sale. The last
        // item's endDate in 2023 puts it outside its publish window, so it must not be listed.
        // Only festival carries body text, a video and two images, for the detail test.
        JSONArray news = new JSONArray()
                .put(news("sale", "Tax-free week", 2, "2024-05-01 09:00:00", true))
                .put(news("guide", "Onsen guide", 4, "2024-05-03 09:00:00", false))
                .put(news("festival", "Spring festivals", 3, "2024-05-02 09:00:00", false)
                        .put("mainText", "<p>Cherry blossoms <b>everywhere</b>.</p>")
                        .put("videoId", "festival-video").put("videoTitle", "Festival night")
                        .put("mainImage", new JSONArray()
                                .put(new JSONObject().put("index", 1).put("url", "https://wow-j.com/img/1001.png"))
                                .put(new JSONObject().put("index", 2).put("url", "https://wow-j.com/img/1002.png"))))
                .put(news("old", "Last year's campaign", 2, "2023-01-01 09:00:00", true).put("endDate", "2023-12-31"));
        PreferencesUtil.setNews(app, news.toString());
        // Marks the location-permission guide as already shown, so the top screen started by
        // openInbox skips that dialog.
        PreferencesUtil.setIsAlreadyPermissionDialogShown(app, true);
    }

    @Test
    public void listsPublishedNewsNewestFirstAndOpensTheirLinks() {
        InboxActivity inbox = openInbox();
        RecyclerView list = inbox.findViewById(R.id.recyclerview);
        // Three of the four items, because the one whose endDate has passed is left out.
        assertEquals(3, list.getAdapter().getItemCount());
        // Newest first by publishedAt: 05-03 guide, 05-02 festival, 05-01 sale.
        assertEquals("Onsen guide", text(row(list, 0), R.id.titleTextView));
        assertEquals("Spring festivals", text(row(list, 1), R.id.titleTextView));
        assertEquals("Tax-free week", text(row(list, 2), R.id.titleTextView));
        // The date is the date part of publishedAt, written as year / month / day with a space on
        // each side of every slash; the time is dropped.
        assertEquals("2024 / 05 / 03", text(row(list, 0), R.id.dateTextView));
        // The badge follows isNew: guide has false and sale has true.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.newImageView).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.newImageView).getVisibility());

        // linkDestination 4 opens the in-app web page and passes the link and the item title as
        // the requestUrl and title extras.
        row(list, 0).performClick();
        Intent webPage = shadowOf(inbox).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webPage.getComponent().getClassName());
        assertEquals(SITE, webPage.getStringExtra("requestUrl"));
        assertEquals("Onsen guide", webPage.getStringExtra("title"));

        // linkDestination 2 sends the link out as a plain ACTION_VIEW intent for the browser, not
        // to an activity of the app.
        row(list, 2).performClick();
        Intent browser = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(SITE, browser.getDataString());
    }

    @Test
    public void theConfiguredSeasonColoursTheInboxBar() throws Exception {
        // Set before openInbox, so both screens are created with the summer season in place.
        Screens.configureTheme("summer");
        // The colour is on the parent of toolbar_layout, whose background is a
        // MaterialShapeDrawable; its fill must equal the theme_summer resource.
        View bar = (View) openInbox().findViewById(R.id.toolbar_layout).getParent();
        assertEquals(app.getColor(R.color.theme_summer), ((MaterialShapeDrawable) bar.getBackground()).getFillColor().getDefaultColor());
    }

    @Test
    public void detailShowsTheItemAndLeadsToItsSiteAndVideo() {
        ServiceIntroductionActivity detail = openDetail();
        assertEquals("Spring festivals", text(detail.getWindow().getDecorView(), R.id.textview_serviceintroduction_captiontitle_beta));
        // mainText is HTML and is shown as styled text without tags; trim allows for whitespace
        // the paragraph markup can leave around it.
        assertEquals("Cherry blossoms everywhere.", text(detail.getWindow().getDecorView(), R.id.textview_serviceintroduction_maintext).trim());
        assertEquals("Festival night", text(detail.getWindow().getDecorView(), R.id.textview_serviceintroduction_videotitle));

        ViewPager2 images = detail.findViewById(R.id.viewpager_serviceintroduction);
        // One page and one tab for each of the two mainImage entries.
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals(2, ((TabLayout) detail.findViewById(R.id.tablayout_serviceintroduction)).getTabCount());
        detail.findViewById(R.id.constraintlayout_serviceintroduction_mainimage_nextbutton).performClick();
        // The page change is posted, so the looper must run before the current item moves from 0
        // to 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, images.getCurrentItem());

        // The web site button opens the item's link in the in-app web page, not in the browser.
        detail.findViewById(R.id.constraintLayout_serviceintroduction_visitthewebsite).performClick();
        Intent site = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(SITE, site.getStringExtra("requestUrl"));

        detail.findViewById(R.id.constraintlayout_serviceintroduction_video_play).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        // Building the player from the recorded intent gives it festival-video; the idle lets the
        // load callback run.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // loaded: the loading animation gives way to the player
        assertEquals(View.GONE, player.findViewById(R.id.loading_gif_container).getVisibility());
    }

    @Test
    public void videoThatNeverLoadsEndsInTheTimeoutDialog() throws Exception {
        // a video the player can't load (the stand-in reports an error for it and never "loaded")
        Intent video = new Intent(app, VideoPlayerActivity.class).putExtra(VideoPlayerActivity.VIDEO_ID, "");
        // Setup returns straight away and the timeout comes later, so the dialog is looked for in
        // the loop below.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        AlertDialog dialog = null;
        // Polls for up to 25 seconds of real time, running main-looper work between 50 ms sleeps,
        // until a latest dialog exists; the time limit stops a dialog that never appears from
        // hanging the test.
        for (long end = System.currentTimeMillis() + 25000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        assertNotNull("no timeout dialog", dialog);
        // On timeout the loading animation is hidden as well, and the message is the no-network
        // string.
        assertEquals(View.GONE, player.findViewById(R.id.loading_gif_container).getVisibility());
        assertEquals(player.getString(R.string.network_nothing_message), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog closes the player.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    private InboxActivity openInbox() {
        // Robolectric records a started intent instead of launching it, so the inbox is built by
        // hand from the intent the icon click produced, then idled so its list lays out its rows.
        TopActivity top = Robolectric.setupActivity(TopActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        top.findViewById(R.id.imageview_top_topmenu_alpha_inbox).performClick();
        Intent opened = shadowOf(top).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), opened.getComponent().getClassName());
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return inbox;
    }

    private ServiceIntroductionActivity openDetail() {
        InboxActivity inbox = openInbox();
        // Row 1 after sorting is festival, the only item with linkDestination 3.
        row(inbox.findViewById(R.id.recyclerview), 1).performClick();
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ServiceIntroductionActivity.class.getName(), opened.getComponent().getClassName());
        ServiceIntroductionActivity detail = Robolectric.buildActivity(ServiceIntroductionActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the detail screen did not close itself during setup.
        assertFalse(detail.isFinishing());
        return detail;
    }

    private static View row(RecyclerView list, int position) {
        // Reads the row's view through its view holder; a row that has no holder, such as one not
        // yet laid out, makes this throw NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        // The id must name a TextView under parent, or the cast fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** One news item as the content sync caches it. */
    private static JSONObject news(String id, String title, int linkDestination, String publishedAt, boolean isNew) throws Exception {
        // Holds every field the inbox and detail screens read. startDate 2024-01-01 and endDate
        // 2099-12-31 keep the item inside its publish window unless a caller overwrites endDate,
        // and mainImage stays empty unless it is replaced, as for festival.
        return new JSONObject().put("id", id).put("captionTitle", title).put("captionText", title + " text")
                .put("thumbnailImageUrl", "https://wow-j.com/img/1001.png").put("link", SITE)
                .put("linkDestination", linkDestination).put("startDate", "2024-01-01").put("endDate", "2099-12-31")
                .put("isNew", isNew).put("publishedAt", publishedAt).put("mainImage", new JSONArray());
    }
}
