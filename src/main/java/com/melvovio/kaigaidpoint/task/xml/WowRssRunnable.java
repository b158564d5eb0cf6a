/*
 * Downloads the RSS feed chosen for the saved language, parses its channel items with a pull
 * parser and stores them as a JSON array in preferences, reporting through the shared
 * TaskCompletionSource. run opens the stream and passes it to xmlParse. readRss, readChannel and
 * readItem then each descend one element level, and skip consumes the elements they don't use.
 * readChannel hands the collected items to jsonConverter, which writes them and completes the
 * task. Download and parse errors end as cancelled.
 */
package com.melvovio.kaigaidpoint.task.xml;

import android.util.Log;
import android.util.Xml;

import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WowRssRunnable implements Runnable {

    private final WeakReference<BaseAppCompatActivity> weakReference;
    private final TaskCompletionSource<String> taskCompletionSource;

    private static final String TAG = "WowRssRunnable";

    /**
     * Passed as the namespace to require, where null means the namespace is not checked; with
     * namespace processing off, tag names are matched as written.
     */
    private static final String ns = null;

    public WowRssRunnable(BaseAppCompatActivity baseAppCompatActivity, TaskCompletionSource<String> taskCompletionSource) {
        weakReference = new WeakReference<>(baseAppCompatActivity);
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public void run() {
        BaseAppCompatActivity activity = weakReference.get();
        // Checked before opening a connection, so a closed screen causes no download.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setCancelResult();
            return;
        }

        InputStream stream = null;
        String wowUrl = Constants.getWowRssUrl(PreferencesUtil.getLanguage(activity));

        try {
            stream = downloadUrl(wowUrl);
            xmlParse(stream);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            setCancelResult();
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocking GET, so it has to run off the Android main thread. The read timeout is 10 s and the
     * connect timeout 15 s. getInputStream throws an IOException for HTTP error statuses, which
     * run turns into a cancel.
     */
    private InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(10000 /* milliseconds */);
        connection.setConnectTimeout(15000 /* milliseconds */);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.connect();
        InputStream stream = connection.getInputStream();
        return stream;
    }

    /**
     * Encoding null lets the parser detect it; nextTag moves past the prolog to the root start
     * tag, which readRss then requires to be rss. The input is closed here on every path out.
     */
    private void xmlParse(InputStream input) throws XmlPullParserException, IOException  {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(input, null);
            parser.nextTag();
            readRss(parser);
        } finally {
            input.close();
        }
    }

    private void readRss(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "rss");
        // Ends at rss's own end tag, because readChannel and skip each consume a child through its
        // closing tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("channel")) {
                readChannel(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Collects item children in document order and skips every other channel child, then passes
     * the list to jsonConverter.
     */
    private void readChannel(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "channel");
        List<Item> list = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("item")) {
                Item item = readItem(parser);
                list.add(item);
            } else {
                skip(parser);
            }
        }
        try {
            jsonConverter(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields not present stay null, and a repeated child overwrites the earlier value, so with two
     * title tags the last one wins.
     */
    private Item readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        String title = null;
        String link = null;
        String guid = null;
        String pubDate = null;
        String category = null;
        String description = null;
        String enclosure = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                title = readTag(parser, "title");
            } else if (name.equals("link")) {
                link = readTag(parser, "link");
            } else if (name.equals("guid")) {
                guid = readTag(parser, "guid");
            } else if (name.equals("pubDate")) {
                pubDate = readTag(parser, "pubDate");
            } else if (name.equals("category")) {
                category = readTag(parser, "category");
            } else if (name.equals("description")) {
                description = readTag(parser, "description");
            } else if (name.equals("enclosure")){
                enclosure = readEnclosure(parser);
            } else {
                skip(parser);
            }
        }
        return new Item(title, link, guid, pubDate, category, description, enclosure);
    }

    /**
     * The two require calls leave the parser on this tag's end tag, which is where readItem's loop
     * expects to continue.
     */
    private String readTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return result;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element such as <title/> or <title></title>, next() lands directly on the
        // end tag, result stays "" and readTag's closing require still passes.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        // The parser has already decoded entities once, so this decodes a second level. Example:
        // "&amp;amp;" reaches here as "&amp;" and becomes "&".
        return StringEscapeUtils.unescapeXml(result).trim();
    }

    /**
     * Keeps only the url attribute; getAttributeValue returns null when it is absent, so the
     * stored enclosure can be null rather than "".
     */
    private String readEnclosure(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        parser.require(XmlPullParser.START_TAG, ns, "enclosure");
        try {
            result = parser.getAttributeValue(null, "url");
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, ns, "enclosure");
        } catch (Exception e) {
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, ns, "enclosure");
        }
        return result;
    }

    /**
     * Consumes the current element with all its children by counting depth. For <a><b/></a>: start
     * at 1, <b> gives 2, </b> gives 1, </a> gives 0. The parser is left on </a>, so the caller's
     * next() moves on. The current event must be a start tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    private void jsonConverter(List<Item> list) throws JSONException {
        BaseAppCompatActivity activity = weakReference.get();
        // Checked again because download and parsing may take long enough for the screen to close.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setCancelResult();
            return;
        }

        JSONArray responseArray = new JSONArray();
        for (Item item: list) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", item.getTitle());
            jsonObject.put("link", item.getLink());
            jsonObject.put("guid", item.getGuid());
            jsonObject.put("pubDate", item.getPubDate());
            jsonObject.put("category", item.getCategory());
            jsonObject.put("enclosure", item.getEnclosure());
            responseArray.put(jsonObject);
        }
        // Replaces the whole stored list each time; an empty feed stores "[]" and still completes.
        PreferencesUtil.setWowContents(activity, responseArray.toString());
        setCompleteResult();
    }

    private void setCompleteResult() {
        Log.d(TAG, "WOW RSS loading completed");
        taskCompletionSource.setResult("WOW RSS loading completed");
    }

    /**
     * setResult leaves the caller's task successful; only the message differs from a completed
     * load.
     */
    private void setCancelResult() {
        Log.d(TAG, "WOW RSS loading cancelled");
        taskCompletionSource.setResult("WOW RSS loading cancelled");
    }
}
