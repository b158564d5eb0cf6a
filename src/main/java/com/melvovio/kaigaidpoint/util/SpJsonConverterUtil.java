/*
 * Turns JSON array strings back into content model lists and one configuration object, with one
 * converter per model type. Each converter walks the array in index order, reads every element's
 * fields by key and passes them positionally to the model constructor, so list order follows array
 * order. Parse errors are caught inside each public converter and only logged, so no JSONException
 * reaches a caller; the result may be shorter than the input. Nested main image arrays are parsed
 * again by two private helpers. getNullableString decides which keys may be absent or JSON null.
 */
package com.melvovio.kaigaidpoint.util;

import android.util.Log;

import com.melvovio.kaigaidpoint.data.model.firestore.AppInBanner;
import com.melvovio.kaigaidpoint.data.model.firestore.Banner;
import com.melvovio.kaigaidpoint.data.model.firestore.Game;
import com.melvovio.kaigaidpoint.data.model.firestore.MainImage;
import com.melvovio.kaigaidpoint.data.model.firestore.News;
import com.melvovio.kaigaidpoint.data.model.firestore.Service;
import com.melvovio.kaigaidpoint.data.model.firestore.Top;
import com.melvovio.kaigaidpoint.data.model.firestore.Video;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.AppInBannerApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.BannerApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ConfigurationApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.GameApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.MainImageApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.NewsApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.TopApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.VideoApp;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreference と JSON の変換を行うクラス
 */
public class SpJsonConverterUtil {
    /**
     * Log tag shared by every converter's failure message; the messages are written only at debug
     * level through Log.d.
     */
    private static final String TAG = "SpJsonConverter";

    /**
     * Every key here is read with a strict getter, so an element that lacks any of the eight
     * fields, or whose linkDestination is neither a number nor a numeric string, raises
     * JSONException and ends the loop.
     */
    public static List<AppInBanner> getAppInBannerList(String json) {
        // Created before the try so that items added before a failure are still returned; for
        // input "[{valid},{missing id},{valid}]" the result holds one banner.
        List<AppInBanner> list = new ArrayList<>();

        // One try covers the whole loop, so the first bad element stops parsing of every element
        // after it instead of only that element being skipped.
        try {
            // The string must be a JSON array at top level; an object string such as "{}" or
            // malformed text throws here, and the method returns the empty list.
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws if an element is not an object, for example a bare string
                // or number, and that is handled like any other parse failure.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Arguments are positional, so swapping two String keys would still compile but
                // would put values in the wrong fields; the order must match the AppInBanner
                // constructor.
                list.add(
                    new AppInBanner(
                        jsonObject.getString("id"),
                        jsonObject.getString("captionTitle"),
                        jsonObject.getString("thumbnailImageUrl"),
                        jsonObject.getString("link"),
                        jsonObject.getInt("linkDestination"),
                        jsonObject.getString("startDate"),
                        jsonObject.getString("endDate"),
                        jsonObject.getString("publishedAt")
                    )
                );
            }
        } catch (JSONException e) {
            // The exception is swallowed after logging, so a caller cannot tell a failed parse
            // from an array that really was empty or shorter.
            Log.d(TAG, "Failed to get App in Banner list.");
        }

        // Never null: at worst this is the empty ArrayList created above.
        return list;
    }

    /**
     * Reads the same eight keys as getAppInBannerList, with the same strictness, but builds
     * AppInBannerApp objects.
     */
    public static List<AppInBannerApp> getAppInBannerAppList(String json) {
        List<AppInBannerApp> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new AppInBannerApp(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("thumbnailImageUrl"),
                                jsonObject.getString("link"),
                                jsonObject.getInt("linkDestination"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getString("publishedAt")
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get App in Banner list.");
        }

        return list;
    }

    /**
     * Here link is required, while mainText and the three video fields may be missing or JSON null
     * and then arrive as null; isPushNotificationLink and isPopup must be booleans or their
     * "true"/"false" string form.
     */
    public static List<Banner> getBannerList(String json) {
        List<Banner> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // mainImage is read with getString, which turns a nested JSON array into its text;
                // getMainImageList then parses that text. A bad image array gives an empty or
                // partial image list without dropping the banner, but a missing mainImage key
                // drops this banner and every later one.
                list.add(
                        new Banner(
                                    jsonObject.getString("id"),
                                    jsonObject.getString("captionTitle"),
                                    jsonObject.getString("thumbnailImageUrl"),
                                    jsonObject.getString("link"),
                                    jsonObject.getInt("linkDestination"),
                                    getNullableString(jsonObject, "mainText"),
                                    getNullableString(jsonObject, "videoId"),
                                    getNullableString(jsonObject, "videoTitle"),
                                    getNullableString(jsonObject, "videoThumbnailUrl"),
                                    jsonObject.getBoolean("isPushNotificationLink"),
                                    jsonObject.getBoolean("isPopup"),
                                    jsonObject.getString("startDate"),
                                    jsonObject.getString("endDate"),
                                    jsonObject.getString("publishedAt"),
                                    getMainImageList(jsonObject.getString("mainImage"))
                                )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Banner list.");
        }

        return list;
    }

    /**
     * Instance method, unlike getBannerList, so a SpJsonConverterUtil object is needed to call it.
     * link is nullable here and there is no isPopup key, so the constructor takes fourteen
     * arguments instead of fifteen.
     */
    public List<BannerApp> getBannerAppList(String json) {
        List<BannerApp> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The image list goes through getMainImageAppList, the helper that builds
                // MainImageApp entries.
                list.add(
                        new BannerApp(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("thumbnailImageUrl"),
                                getNullableString(jsonObject, "link"),
                                jsonObject.getInt("linkDestination"),
                                getNullableString(jsonObject, "mainText"),
                                getNullableString(jsonObject, "videoId"),
                                getNullableString(jsonObject, "videoTitle"),
                                getNullableString(jsonObject, "videoThumbnailUrl"),
                                jsonObject.getBoolean("isPushNotificationLink"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getString("publishedAt"),
                                getMainImageAppList(jsonObject.getString("mainImage"))
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Banner list.");
        }

        return list;
    }

    /**
     * Starts from the no-argument ConfigurationApp, so that default is returned when the string is
     * "[]" or when parsing fails before the first element is complete.
     */
    public static ConfigurationApp getConfigurationApp(String json) {
        ConfigurationApp configurationApp = new ConfigurationApp();
        try {
            JSONArray jsonArray = new JSONArray(json);

            // Each pass replaces configurationApp, so only the last element counts: for two
            // elements with theme "a" and then "b", the returned theme is "b".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // All four keys are strict and terminated must be a boolean or its string form. If
                // the second of two elements fails, the first element's values are returned,
                // because that assignment had already happened.
                configurationApp = new ConfigurationApp(
                        jsonObject.getString("androidForcedVersion"),
                        jsonObject.getString("androidArbitraryVersion"),
                        jsonObject.getBoolean("terminated"),
                        jsonObject.getString("theme")
                );
            }
        } catch (JSONException e) {
                // Logged and swallowed like the list converters; the result is either the default
                // or the last element that was completely read.
                Log.d(TAG, "Failed to get Configuration.");
            }

        return configurationApp;
    }

    /**
     * Game has no linkDestination, content, video or image fields; all seven keys are required,
     * and getString turns numbers or booleans into text, while a JSON null comes back as the text
     * "null" instead of failing.
     */
    public static List<Game> getGameList(String json) {
        List<Game> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new Game(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("thumbnailImageUrl"),
                                jsonObject.getString("link"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getString("publishedAt")
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Game list.");
        }

        return list;
    }

    /**
     * Instance counterpart of getGameList that builds GameApp objects from the same seven keys.
     */
    public List<GameApp> getGameAppList(String json) {
        List<GameApp> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new GameApp(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("thumbnailImageUrl"),
                                jsonObject.getString("link"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getString("publishedAt")
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Game list.");
        }

        return list;
    }

    /**
     * News adds captionText and isNew. link and the four content fields are nullable and the rest
     * are strict. There are fifteen positional arguments, with isNew placed between endDate and
     * publishedAt, so the order differs from the banner converters.
     */
    public static List<News> getNewsList(String json) {
        List<News> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new News(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("captionText"),
                                jsonObject.getString("thumbnailImageUrl"),
                                getNullableString(jsonObject, "link"),
                                jsonObject.getInt("linkDestination"),
                                getNullableString(jsonObject, "mainText"),
                                getNullableString(jsonObject, "videoId"),
                                getNullableString(jsonObject, "videoTitle"),
                                getNullableString(jsonObject, "videoThumbnailUrl"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getBoolean("isNew"),
                                jsonObject.getString("publishedAt"),
                                getMainImageList(jsonObject.getString("mainImage"))
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get News list.");
        }

        return list;
    }

    /**
     * Static like getNewsList, unlike most App converters; it reads the same keys and builds its
     * images with getMainImageAppList.
     */
    public static List<NewsApp> getNewsAppList(String json) {
        List<NewsApp> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new NewsApp(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("captionText"),
                                jsonObject.getString("thumbnailImageUrl"),
                                getNullableString(jsonObject, "link"),
                                jsonObject.getInt("linkDestination"),
                                getNullableString(jsonObject, "mainText"),
                                getNullableString(jsonObject, "videoId"),
                                getNullableString(jsonObject, "videoTitle"),
                                getNullableString(jsonObject, "videoThumbnailUrl"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getBoolean("isNew"),
                                jsonObject.getString("publishedAt"),
                                getMainImageAppList(jsonObject.getString("mainImage"))
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get News list.");
        }

        return list;
    }

    /**
     * Same fifteen keys and order as getBannerList, except that link is nullable here.
     */
    public static List<Top> getTopList(String json) {
        List<Top> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new Top(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("thumbnailImageUrl"),
                                getNullableString(jsonObject, "link"),
                                jsonObject.getInt("linkDestination"),
                                getNullableString(jsonObject, "mainText"),
                                getNullableString(jsonObject, "videoId"),
                                getNullableString(jsonObject, "videoTitle"),
                                getNullableString(jsonObject, "videoThumbnailUrl"),
                                jsonObject.getBoolean("isPushNotificationLink"),
                                jsonObject.getBoolean("isPopup"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getString("publishedAt"),
                                getMainImageList(jsonObject.getString("mainImage"))
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Top banner list.");
        }

        return list;
    }

    /**
     * Instance counterpart of getTopList; TopApp keeps isPopup, unlike BannerApp, so its argument
     * list matches getTopList one to one.
     */
    public List<TopApp> getTopAppList(String json) {
        List<TopApp> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new TopApp(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("thumbnailImageUrl"),
                                getNullableString(jsonObject, "link"),
                                jsonObject.getInt("linkDestination"),
                                getNullableString(jsonObject, "mainText"),
                                getNullableString(jsonObject, "videoId"),
                                getNullableString(jsonObject, "videoTitle"),
                                getNullableString(jsonObject, "videoThumbnailUrl"),
                                jsonObject.getBoolean("isPushNotificationLink"),
                                jsonObject.getBoolean("isPopup"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getString("publishedAt"),
                                getMainImageAppList(jsonObject.getString("mainImage"))
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Top banner list.");
        }

        return list;
    }

    /**
     * Service has neither isPushNotificationLink nor isPopup, which leaves thirteen arguments with
     * link and the content fields nullable.
     */
    public static List<Service> getServiceList(String json) {
        List<Service> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new Service(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("thumbnailImageUrl"),
                                getNullableString(jsonObject, "link"),
                                jsonObject.getInt("linkDestination"),
                                getNullableString(jsonObject, "mainText"),
                                getNullableString(jsonObject, "videoId"),
                                getNullableString(jsonObject, "videoTitle"),
                                getNullableString(jsonObject, "videoThumbnailUrl"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getString("publishedAt"),
                                getMainImageList(jsonObject.getString("mainImage"))
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Service list.");
        }

        return list;
    }

    /**
     * Instance counterpart of getServiceList that uses the same thirteen keys in the same order.
     */
    public List<ServiceApp> getServiceAppList(String json) {
        List<ServiceApp> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new ServiceApp(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("thumbnailImageUrl"),
                                getNullableString(jsonObject, "link"),
                                jsonObject.getInt("linkDestination"),
                                getNullableString(jsonObject, "mainText"),
                                getNullableString(jsonObject, "videoId"),
                                getNullableString(jsonObject, "videoTitle"),
                                getNullableString(jsonObject, "videoThumbnailUrl"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getString("publishedAt"),
                                getMainImageAppList(jsonObject.getString("mainImage"))
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Service list.");
        }

        return list;
    }

    /**
     * Same keys, nullability and order as getServiceList; only the model type built differs.
     */
    public static List<Video> getVideoList(String json) {
        List<Video> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new Video(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("thumbnailImageUrl"),
                                getNullableString(jsonObject, "link"),
                                jsonObject.getInt("linkDestination"),
                                getNullableString(jsonObject, "mainText"),
                                getNullableString(jsonObject, "videoId"),
                                getNullableString(jsonObject, "videoTitle"),
                                getNullableString(jsonObject, "videoThumbnailUrl"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getString("publishedAt"),
                                getMainImageList(jsonObject.getString("mainImage"))
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Service list.");
        }

        return list;
    }

    /**
     * Unlike getVideoList, videoId, videoTitle and videoThumbnailUrl are strict here: a missing
     * key stops parsing, and a JSON null becomes the text "null" instead of null.
     */
    public List<VideoApp> getVideoAppList(String json) {
        List<VideoApp> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new VideoApp(
                                jsonObject.getString("id"),
                                jsonObject.getString("captionTitle"),
                                jsonObject.getString("thumbnailImageUrl"),
                                getNullableString(jsonObject, "link"),
                                jsonObject.getInt("linkDestination"),
                                getNullableString(jsonObject, "mainText"),
                                jsonObject.getString("videoId"),
                                jsonObject.getString("videoTitle"),
                                jsonObject.getString("videoThumbnailUrl"),
                                jsonObject.getString("startDate"),
                                jsonObject.getString("endDate"),
                                jsonObject.getString("publishedAt"),
                                getMainImageAppList(jsonObject.getString("mainImage"))
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Video list.");
        }

        return list;
    }

    /**
     * Reads a different shape from the other converters, with keys title, link, guid, pubDate,
     * category and enclosure, all required; getString turns any non-string value into text.
     */
    public List<Item> getWowContentsList(String json) {
        List<Item> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new Item(
                                jsonObject.getString("title"),
                                jsonObject.getString("link"),
                                jsonObject.getString("guid"),
                                jsonObject.getString("pubDate"),
                                jsonObject.getString("category"),
                                jsonObject.getString("enclosure")
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get WOW Contents list.");
        }

        return list;
    }

    /**
     * Parses an array of objects holding a numeric index and a url. Failures are caught here, so
     * the calling converter still adds its item with whatever images were read, and "[]" gives an
     * empty list.
     */
    private static List<MainImage> getMainImageList(String json) {
        List<MainImage> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            // Images are added in array order; the index value is stored as read and not used to
            // sort or place entries.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new MainImage(
                                jsonObject.getInt("index"),
                                jsonObject.getString("url")
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Main image list.");
        }

        return list;
    }

    /**
     * Same as getMainImageList but builds MainImageApp entries; it is used by the converters that
     * build the App models.
     */
    private static List<MainImageApp> getMainImageAppList(String json) {
        List<MainImageApp> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(
                        new MainImageApp(
                                jsonObject.getInt("index"),
                                jsonObject.getString("url")
                        )
                );
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to get Main image list.");
        }

        return list;
    }

    /**
     * JSONからの型が、NULLableな型のデータを取得する
     * JSONからの型で、NULLableの型は、String.valueOfを使うと、NULLの値を判別出来ずNULL => "null" 文字列になってしまう
     * 仕方がないので、NULL判定してあげる
     * @param jsonObject データ取り出し対象
     * @param key key
     * @return value データ取り出し結果
     * @throws JSONException 取り出し時に例外
     */
    private static String getNullableString(JSONObject jsonObject, String key) throws JSONException {
        // The result stays null both when the key is missing and when it maps to JSON null,
        // because isNull is true in either case.
        String value = null;
        // Example: {"link":null} and {} both give null, {"link":"a"} gives "a", and {"link":3}
        // gives "3".
        if (!jsonObject.isNull(key)) {
            // Once isNull is false the key exists with a non-null value, so getString returns text
            // here instead of throwing for a missing key.
            value = jsonObject.getString(key);
        }
        return value;
    }
}
