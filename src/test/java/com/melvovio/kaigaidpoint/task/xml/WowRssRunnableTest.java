package com.melvovio.kaigaidpoint.task.xml;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Japan-info feed as LoadDataUtil loads it: WowRssRunnable on a worker thread reads the feed of
 * the saved language from the content host's stand-in (stubs/server-data/www) and stores its items.
 */
@RunWith(RobolectricTestRunner.class)
public class WowRssRunnableTest {
    /** A screen of the app: WowRssRunnable runs for one. */
    public static class Screen extends BaseAppCompatActivity {
    }

    @Test
    public void storesTheItemsOfTheFeedOfTheSavedLanguage() throws Exception {
        Screen activity = Robolectric.buildActivity(Screen.class).setup().get();
        PreferencesUtil.setLanguage(activity, Constants.LANGUAGE.KO.getLanguage());
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        Thread worker = new Thread(new WowRssRunnable(activity, source));
        worker.start();
        worker.join(30000);
        assertEquals("WOW RSS loading completed", source.getTask().getResult());

        File feed = new File(System.getProperty("standin.data"), "www/wow-j.com/kr/feed/rss/dpoint.xml");
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(feed).getElementsByTagName("item");
        JSONArray stored = new JSONArray(PreferencesUtil.getWowContents(activity));
        assertEquals(items.getLength(), stored.length());
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            JSONObject saved = stored.getJSONObject(i);
            for (String tag : new String[] {"title", "link", "guid", "pubDate", "category"}) {
                assertEquals(tag, item.getElementsByTagName(tag).item(0).getTextContent(), saved.getString(tag));
            }
            assertEquals(((Element) item.getElementsByTagName("enclosure").item(0)).getAttribute("url"), saved.getString("enclosure"));
        }
    }
}
