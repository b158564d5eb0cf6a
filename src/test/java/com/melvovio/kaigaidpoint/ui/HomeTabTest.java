package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.melvovio.kaigaidpoint.AppHost;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.TestRuns;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home tab (J9) and the content sync behind it (J35) from the app's start: the sections show
 * the Firestore stand-in's documents and the RSS feed's items; pull-to-refresh fetches only the
 * documents updated since the last fetch and merges them into the cached content.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        TestRuns.end();
        FirebaseFirestore.answered = null;
    }

    @Test
    public void showsTheContentAndPullToRefreshMergesWhatChanged() throws Exception {
        TopActivity top = Screens.top();
        List<String> shown = AppHost.texts(top);
        assertTrue(shown.toString(), shown.contains("Five hot springs near Tokyo"));
        assertTrue(shown.contains("How to ride the Shinkansen"));
        assertTrue(shown.contains("A walk through Asakusa"));

        // the server's content changes: a new video and a new game, a deleted banner, and a video
        // whose text changed without a newer updatedAt (so it is not fetched again)
        JSONObject content = new JSONObject(new String(Files.readAllBytes(Paths.get(Screens.CONTENT)), StandardCharsets.UTF_8));
        JSONObject later = new JSONObject().put("timestampValue", Instant.now().plusSeconds(60).toString());
        JSONObject videos = content.getJSONObject("videos");
        videos.put("video2", new JSONObject(videos.getJSONObject("video1").toString())
                .put("captionTitle", "Night views of Shibuya").put("publishedAt", "2024-06-01 09:00:00").put("updatedAt", later));
        videos.getJSONObject("video1").put("captionTitle", "Asakusa by rickshaw");
        JSONObject games = content.getJSONObject("games");
        games.put("game2", new JSONObject(games.getJSONObject("game1").toString())
                .put("link", "https://d-members.com/app/game/en/").put("publishedAt", "2024-06-01 09:00:00").put("updatedAt", later));
        content.getJSONObject("banners").getJSONObject("banner1").put("deleted", true).put("updatedAt", later);
        File changed = folder.newFile("content.json");
        Files.write(changed.toPath(), content.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firestore.data", changed.getPath());

        // the pull: the swipe-refresh layout calls its listener, the home tab's fragment
        ((TopFragment) top.getSupportFragmentManager().findFragmentById(R.id.constraintlayout_main)).onRefresh();
        TestRuns.await(() -> AppHost.texts(top).contains("Night views of Shibuya"));
        shown = AppHost.texts(top);
        assertTrue(shown.contains("A walk through Asakusa"));
        assertFalse(shown.contains("Asakusa by rickshaw"));
        assertTrue(PreferencesUtil.getGame(top).contains("game1"));
        assertTrue(PreferencesUtil.getGame(top).contains("game2"));
        assertFalse(PreferencesUtil.getBanner(top).contains("banner1"));

        // the game banner now shows the newest game, which opens the games tab
        top.findViewById(R.id.imageview_top_game).performClick();
        AppHost.run(500);
        assertEquals(R.id.item_base_navigation_game,
                ((BottomNavigationView) top.findViewById(R.id.bottomnavigationview_main)).getSelectedItemId());
    }

    @Test
    public void aServiceChangedWhileTheSyncRunsComesWithTheNextPull() throws Exception {
        // once the server has answered the start's services query, service1 changes there, a second
        // later (fetch times are kept in whole seconds), before that sync has stored its services
        File changed = folder.newFile("content.json");
        FirebaseFirestore.answered = path -> {
            if (path.equals("services")) {
                FirebaseFirestore.answered = null;
                try {
                    Thread.sleep(1000);
                    JSONObject content = new JSONObject(new String(Files.readAllBytes(Paths.get(Screens.CONTENT)), StandardCharsets.UTF_8));
                    content.getJSONObject("services").getJSONObject("service1").put("captionTitle", "Tax refunds at the airport")
                            .put("updatedAt", new JSONObject().put("timestampValue", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()));
                    Files.write(changed.toPath(), content.toString().getBytes(StandardCharsets.UTF_8));
                    System.setProperty("firestore.data", changed.getPath());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        TopActivity top = Screens.top();

        ((TopFragment) top.getSupportFragmentManager().findFragmentById(R.id.constraintlayout_main)).onRefresh();
        TestRuns.await(() -> PreferencesUtil.getService(top).contains("Tax refunds at the airport"));
    }
}
