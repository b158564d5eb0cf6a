/*
 * Keeps the app's small persistent settings and cached strings in Android SharedPreferences, with
 * one static getter, setter or remover per key. Two stores are used: the app's default preference
 * store holds the push_notification and data_collection flags, and a private file named by
 * PREF_KEY holds everything else. Every read passes a fixed default, so a key that was never
 * written, or was removed, yields that default instead of failing. Every write goes through
 * Editor.apply(), which updates the in-memory copy at once and saves to disk in the background
 * without reporting errors, so a read right after a write already sees the new value. The methods
 * share no state apart from the two stores and can be called in any order.
 */
package com.melvovio.kaigaidpoint.util;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.melvovio.kaigaidpoint.data.constant.Constants;

/**
 * Stateless holder of static accessors; each call looks its store up again through the Context it
 * is given, so nothing is cached between calls.
 */
public class PreferencesUtil {
    /**
     * The string values of these keys are what is written on disk, so changing one makes earlier
     * saved values unreachable, while renaming only the constant is harmless; KEY_NEWS is written
     * by both settNews and setNews, read by getNews and cleared by removeNews.
     */
    private static final String KEY_NEWS = "news";
    /**
     * Only setBanners writes this key, and the key is a different string from KEY_BANNER, which
     * getBanner reads and removeBanner clears.
     */
    private static final String KEY_BANNERS = "banners";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_IS_WIFI_SETTINGS = "wifiSettings";
    private static final String KEY_LOCATION_APPROVAL = "locationApproval";
    private static final String KEY_IS_DISPLAY_APPEAL_REGISTER = "isDisplayAppealRegister";
    private static final String KEY_IS_D_POINT_SDK_INITIALIZE = "isDPointSDKInitialize";

    /**
     * The adjust-prefixed values are plain strings with no default constant; their getters pass
     * null, so each returns null until its setter has stored something.
     */
    private static final String KEY_ADJUST_ID = "adjustId";
    private static final String KEY_ADJUST_TRACKER_NAME = "adjustTrackerName";
    private static final String KEY_ADJUST_NETWORK = "adjustNetwork";
    private static final String KEY_ADJUST_CAMPAIGN = "adjustCampaign";
    private static final String KEY_ADJUST_ADGROUP = "adjustAdgroup";
    private static final String KEY_ADJUST_CREATIVE = "adjustCreative";
    private static final String KEY_ADJUST_CLICK_LABEL = "adjustClickLabel";

    /**
     * Read through getDPoint, which falls back to DEFAULT_D_POINT while nothing is stored.
     */
    private static final String KEY_D_POINT = "dPoint";
    private static final String KEY_UW1004_IS_SUCCESSFUL = "uw1004IsSuccessful";
    /**
     * Holds an int, not a boolean or string; reading it with any getter other than getInt would
     * throw ClassCastException.
     */
    private static final String KEY_EULA_AGREED_VERSION = "eula_agreed_version";
    private static final String KEY_IS_FIRST_BOOT = "isFirstBoot";
    private static final String KEY_WOW_CONTENTS = "wowContents";

    /**
     * Keys for cached content strings; each has a setter, a getter that falls back to
     * DEFAULT_JSON_ARRAY, and a remover.
     */
    private static final String KEY_APP_IN_BANNER = "appInBanner";
    private static final String KEY_BANNER = "banner";
    private static final String KEY_CONFIGURATION = "configurations";
    private static final String KEY_GAME = "games";
    private static final String KEY_SERVICE = "services";
    private static final String KEY_TOP = "tops";
    private static final String KEY_VIDEO = "videos";

    /**
     * Each cached content key has a matching last-fetch key holding a timestamp string; the
     * getters fall back to DEFAULT_LAST_FETCH, and the two kinds of key are stored and removed
     * independently of each other.
     */
    private static final String KEY_LAST_FETCH_VIDEO = "lastFetchVideos";
    private static final String KEY_LAST_FETCH_CONFIGURATION = "lastFetchConfigurations";
    private static final String KEY_LAST_FETCH_NEWS = "lastFetchNews";
    private static final String KEY_LAST_FETCH_TOP = "lastFetchTops";
    private static final String KEY_LAST_FETCH_BANNER = "lastFetchBanner";
    private static final String KEY_LAST_FETCH_APP_IN_BANNER = "lastFetchAppInBanner";
    private static final String KEY_LAST_FETCH_GAME = "lastFetchGames";
    private static final String KEY_LAST_FETCH_SERVICE = "lastFetchServices";
    private static final String KEY_HAS_BACKGROUND_LOCATION_PERMISSION_BEEN_REQUESTED = "hasBackgroundLocationPermissionBeenRequested";

    private static final String KEY_IS_EXECUTED_D_POINT_SDK_INITIALIZE = "isExecutedDPointSDKInitialize";
    private static final String KEY_IS_PUSH_NOTIFICATION_ENABLED = "isPushNotificationEnabled";
    /**
     * The stored string differs from the constant's name; getIsOsLocationPermissionGranted and
     * setIsOsLocationPermissionGranted both use this stored string.
     */
    private static final String KEY_IS_OS_LOCATION_PERMISSION_GRANTED = "isLocationEnabled";

    private static final String KEY_IS_ALREADY_PERMISSION_DIALOG_SHOWN = "isAlreadyPermissionDialogShown";
    /**
     * Both cookie values are stored as plain strings in the private file, and their getters return
     * an empty string while unset.
     */
    private static final String KEY_AUTH_COOKIE = "authCookie";
    private static final String KEY_ROUTE_AUTH_COOKIE = "routeAuthCookie";
    private static final String KEY_THIRD_PARTY_TRACKING_DISABLED = "third_party_tracking_disabled";

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_LAST_SESSION_LOCATION = "lastSessionLocation";

    /**
     * Name of the private preference file opened with MODE_PRIVATE; every accessor except the
     * push_notification and data_collection ones uses it.
     */
    private static final String PREF_KEY = "prefs";
    /**
     * Lives in the default preference store, not in the PREF_KEY file, and is a separate key from
     * KEY_IS_PUSH_NOTIFICATION_ENABLED, so the two flags can hold different values.
     */
    private static final String KEY_PUSH_NOTIFICATION = "push_notification";
    /**
     * Public so other code can refer to the same key string; it also lives in the default store
     * rather than the PREF_KEY file.
     */
    public static final String KEY_DATA_COLLECTION = "data_collection";

    /**
     * getEulaAgreed returns 1 until setEulaAgreed stores 2, so a fresh install reads 1 and reads 2
     * after agreement.
     */
    private static final int DEFAULT_EULA_AGREED_VERSION = 1;
    private static final boolean DEFAULT_IS_FIRST_BOOT = true;
    /**
     * Returned by every cached content getter when its key is absent, so callers get the
     * two-character text {} rather than null.
     */
    private static final String DEFAULT_JSON_ARRAY = "{}";
    /**
     * Returned by every last-fetch getter when its key is absent; being a fixed early timestamp,
     * it reads as older than any real fetch time stored later.
     */
    private static final String DEFAULT_LAST_FETCH = "2020-01-01 00:00:00";
    /**
     * Computed once, when the class is initialised, from Constants.LANGUAGE.EN, and passed as the
     * stored string default in getLanguage.
     */
    private static final String DEFAULT_LANGUAGE = Constants.LANGUAGE.EN.getLanguage();
    private static final boolean DEFAULT_IS_WIFI_SETTINGS = false;
    private static final boolean DEFAULT_LOCATION_APPROVAL = false;
    private static final boolean DEFAULT_IS_DISPLAY_APPEAL_REGISTER = true;
    private static final boolean DEFAULT_IS_D_POINT_SDK_INITIALIZE = false;
    /**
     * Placeholder text that getDPoint returns until setDPoint has stored a value.
     */
    private static final String DEFAULT_D_POINT = "--";
    private static final boolean DEFAULT_UW1004_IS_SUCCESSFUL = false;
    private static final boolean DEFAULT_IS_PUSH_NOTIFICATION_ENABLED = true;
    private static final boolean DEFAULT_THIRD_PARTY_TRACKING_DISABLED = false;
    private static final boolean DEFAULT_IS_ALREADY_PERMISSION_DIALOG_SHOWN = false;
    /**
     * Default for the default-store push_notification flag; true means the flag reads as on before
     * anything writes it.
     */
    private static final boolean DEFAULT_PUSH_NOTIFICATION = true;
    private static final boolean DEFAULT_DATA_COLLECTION = true;

    /**
     * Empty-string defaults mean the cookie getters never return null for an absent key.
     */
    private static final String DEFAULT_AUTH_COOKIE = "";
    private static final String DEFAULT_ROUTE_AUTH_COOKIE = "";

    /**
     * Used by getLastSessionLocation, which has no setter in this class.
     */
    private static final boolean DEFAULT_LAST_SESSION_LOCATION = false;
    /**
     * Used as the default for the KEY_IS_OS_LOCATION_PERMISSION_GRANTED read, so an unset value
     * reads as not granted.
     */
    private static final boolean DEFAULT_IS_LOCATION_ENABLED = false;
    /**
     * Same {} text as DEFAULT_JSON_ARRAY, but kept as its own constant for getWowContents.
     */
    private static final String DEFAULT_WOW_CONTENTS = "{}";


    /**
     * Reads from the default store through PreferenceManager, so it returns true until
     * setPushNotification writes false; it does not see setIsPushNotificationEnabled, which writes
     * the PREF_KEY file.
     */
    public static boolean getPushNotification(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_PUSH_NOTIFICATION, DEFAULT_PUSH_NOTIFICATION);
    }

    /**
     * Writes the key getPushNotification reads, in the default store.
     */
    public static void setPushNotification(Context context, boolean pushNotification) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_PUSH_NOTIFICATION, pushNotification);
        editor.apply();
    }

    /**
     * Reads the public KEY_DATA_COLLECTION key from the default store, returning true until
     * something writes false to that key there.
     */
    public static boolean getDataCollection(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_DATA_COLLECTION, DEFAULT_DATA_COLLECTION);
    }

    /**
     * Returns the stored int, or 1 when nothing is stored; setEulaAgreed is the only writer in
     * this class and always writes 2.
     */
    public static int getEulaAgreed(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getInt(KEY_EULA_AGREED_VERSION, DEFAULT_EULA_AGREED_VERSION);
    }

    /**
     * Reads true on a fresh install until setIsFirstBoot stores false.
     */
    public static boolean getIsFirstBoot(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_IS_FIRST_BOOT, DEFAULT_IS_FIRST_BOOT);
    }

    /**
     * Reads the stored language string, or EN's string when unset, and hands it to
     * Constants.LANGUAGE.languageOf to turn it into the enum value.
     */
    public static Constants.LANGUAGE getLanguage(Context context) {
        return Constants.LANGUAGE.languageOf(
                context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                        .getString(KEY_LANGUAGE, DEFAULT_LANGUAGE));
    }

    /**
     * Returns false until setIsWifiSettings stores true.
     */
    public static boolean getIsWifiSettings(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_IS_WIFI_SETTINGS, DEFAULT_IS_WIFI_SETTINGS);
    }

    /**
     * Returns an empty string, not null, when no cookie has been stored or it was stored as null.
     */
    public static String getAuthCookie(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_AUTH_COOKIE, DEFAULT_AUTH_COOKIE);
    }

    /**
     * Separate key from KEY_AUTH_COOKIE, so setting one cookie leaves the other unchanged.
     */
    public static String getRouteAuthCookie(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_ROUTE_AUTH_COOKIE, DEFAULT_ROUTE_AUTH_COOKIE);
    }

    /**
     * Returns false until setLocationApproval stores true.
     */
    public static boolean getLocationApproval(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_LOCATION_APPROVAL, DEFAULT_LOCATION_APPROVAL);
    }

    public static boolean getLastSessionLocation(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_LAST_SESSION_LOCATION, DEFAULT_LAST_SESSION_LOCATION);
    }

    /**
     * Unlike most flags here, this one defaults to true, so it reads as true until
     * setIsDisplayAppealRegister stores false.
     */
    public static boolean getIsDisplayAppealRegister(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_IS_DISPLAY_APPEAL_REGISTER, DEFAULT_IS_DISPLAY_APPEAL_REGISTER);
    }

    /**
     * Separate key from KEY_IS_EXECUTED_D_POINT_SDK_INITIALIZE, so this flag and
     * isExecutedDPointSDKInitialize are set and read independently.
     */
    public static boolean getIsDPointSDKInitialize(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_IS_D_POINT_SDK_INITIALIZE, DEFAULT_IS_D_POINT_SDK_INITIALIZE);
    }

    /**
     * Returns null when unset; callers must handle null before using the value.
     */
    public static String getAdjustId(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_ADJUST_ID, null);
    }

    public static String getAdjustTrackerName(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_ADJUST_TRACKER_NAME, null);
    }

    public static String getAdjustNetwork(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_ADJUST_NETWORK, null);
    }

    public static String getAdjustCampaign(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_ADJUST_CAMPAIGN, null);
    }

    public static String getAdjustAdgroup(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_ADJUST_ADGROUP, null);
    }

    public static String getAdjustCreative(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_ADJUST_CREATIVE, null);
    }

    public static String getAdjustClickLabel(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_ADJUST_CLICK_LABEL, null);
    }

    /**
     * Takes no version argument and writes the fixed int 2, which getEulaAgreed then returns
     * instead of its default of 1.
     */
    public static void setEulaAgreed(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putInt(KEY_EULA_AGREED_VERSION, 2);
        editor.apply();
    }

    /**
     * Storing false makes getIsFirstBoot return false on every later launch, since nothing else in
     * this class writes the key.
     */
    public static void setIsFirstBoot(Context context, boolean isFirstBoot) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_FIRST_BOOT, isFirstBoot);
        editor.apply();
    }

    /**
     * Writes the same KEY_NEWS key as setNews, so getNews returns whichever of the two ran last.
     */
    public static void settNews(Context context, String news) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_NEWS, news);
        editor.apply();
    }

    /**
     * Stores under KEY_BANNERS, which none of this class's getters or removers read or clear.
     */
    public static void setBanners(Context context, String banners) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_BANNERS, banners);
        editor.apply();
    }

    /**
     * Stores the raw string with no check; getLanguage passes whatever is stored to languageOf.
     */
    public static void setLanguage(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_LANGUAGE, language);
        editor.apply();
    }

    public static void setIsWifiSettings(Context context, boolean isWifiSettings) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_WIFI_SETTINGS, isWifiSettings);
        editor.apply();
    }

    /**
     * Android treats putString with null like remove, so storing null makes getAuthCookie fall
     * back to the empty string.
     */
    public static void setAuthCookie(Context context, String authCookie) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_AUTH_COOKIE, authCookie);
        editor.apply();
    }

    /**
     * A null argument removes the key, so getRouteAuthCookie then returns the empty string.
     */
    public static void setRouteAuthCookie(Context context, String routeAuthCookie) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_ROUTE_AUTH_COOKIE, routeAuthCookie);
        editor.apply();
    }

    public static void setLocationApproval(Context context, boolean locationApproval) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_LOCATION_APPROVAL, locationApproval);
        editor.apply();
    }

    /**
     * Storing false overrides the true default; removing the key is not offered, so false stays
     * until true is written again.
     */
    public static void setIsDisplayAppealRegister(Context context, boolean isDisplayAppealRegister) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_DISPLAY_APPEAL_REGISTER, isDisplayAppealRegister);
        editor.apply();
    }

    public static void setIsDPointSDKInitialize(Context context, boolean isDPointSDKInitialize) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_D_POINT_SDK_INITIALIZE, isDPointSDKInitialize);
        editor.apply();
    }

    /**
     * Returns false until setIsAlreadyPermissionDialogShown stores true.
     */
    public static boolean getIsAlreadyPermissionDialogShown(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_IS_ALREADY_PERMISSION_DIALOG_SHOWN, DEFAULT_IS_ALREADY_PERMISSION_DIALOG_SHOWN);
    }

    public static void setIsAlreadyPermissionDialogShown(Context context, boolean isAlreadyPermissionDialogShown) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_ALREADY_PERMISSION_DIALOG_SHOWN, isAlreadyPermissionDialogShown);
        editor.apply();
    }

    /**
     * Reads false when unset; the stored key string uses underscores, matching
     * KEY_EULA_AGREED_VERSION's style.
     */
    public static boolean getThirPartyTrackingDisabled(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_THIRD_PARTY_TRACKING_DISABLED, DEFAULT_THIRD_PARTY_TRACKING_DISABLED);
    }

    /**
     * Writes the key that getThirPartyTrackingDisabled reads, in the PREF_KEY file.
     */
    public static void setThirPartyTrackingDisabled(Context context, boolean isThirdPartyTrackingDisabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_THIRD_PARTY_TRACKING_DISABLED, isThirdPartyTrackingDisabled);
        editor.apply();
    }

    /**
     * Passing null clears the key, so getAdjustId returns null again; the same holds for the other
     * adjust-prefixed setters below.
     */
    public static void setAdjustId(Context context, String adjustId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_ADJUST_ID, adjustId);
        editor.apply();
    }

    public static void setAdjustTrackerName(Context context, String adjustTrackerName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_ADJUST_TRACKER_NAME, adjustTrackerName);
        editor.apply();
    }

    public static void setAdjustNetwork(Context context, String adjustNetwork) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_ADJUST_NETWORK, adjustNetwork);
        editor.apply();
    }

    public static void setAdjustCampaign(Context context, String adjustCampaign) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_ADJUST_CAMPAIGN, adjustCampaign);
        editor.apply();
    }

    public static void setAdjustAdgroup(Context context, String adjustAdgroup) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_ADJUST_ADGROUP, adjustAdgroup);
        editor.apply();
    }

    public static void setAdjustCreative(Context context, String adjustCreative) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_ADJUST_CREATIVE, adjustCreative);
        editor.apply();
    }

    public static void setAdjustClickLabel(Context context, String adjustClickLabel) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_ADJUST_CLICK_LABEL, adjustClickLabel);
        editor.apply();
    }

    /**
     * Stores the string as given; getWowContents returns it unchanged or {} when absent.
     */
    public static void setWowContents(Context context, String wowContents) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_WOW_CONTENTS, wowContents);
        editor.apply();
    }

    public static String getWowContents(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_WOW_CONTENTS, DEFAULT_WOW_CONTENTS);
    }

    /**
     * Each cached content setter replaces the previous string under its key outright; the
     * last-fetch timestamp is stored separately through the matching setLastFetch method.
     */
    public static void setAppInBanner(Context context, String appInBanner) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_APP_IN_BANNER, appInBanner);
        editor.apply();
    }

    public static void setBanner(Context context, String banner) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_BANNER, banner);
        editor.apply();
    }

    public static void setConfiguration(Context context, String configuration) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_CONFIGURATION, configuration);
        editor.apply();
    }

    public static void setGame(Context context, String game) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_GAME, game);
        editor.apply();
    }

    /**
     * Writes the same key as settNews.
     */
    public static void setNews(Context context, String news) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_NEWS, news);
        editor.apply();
    }

    public static void setService(Context context, String service) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_SERVICE, service);
        editor.apply();
    }

    public static void setTop(Context context, String top) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_TOP, top);
        editor.apply();
    }

    public static void setVideo(Context context, String video) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_VIDEO, video);
        editor.apply();
    }

    /**
     * Every cached content getter returns the stored string or {} when the key is absent or was
     * removed, never null.
     */
    public static String getAppInBanner(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_APP_IN_BANNER, DEFAULT_JSON_ARRAY);
    }

    public static String getBanner(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_BANNER, DEFAULT_JSON_ARRAY);
    }

    public static String getConfiguration(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_CONFIGURATION, DEFAULT_JSON_ARRAY);
    }

    public static String getGame(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_GAME, DEFAULT_JSON_ARRAY);
    }

    public static String getNews(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_NEWS, DEFAULT_JSON_ARRAY);
    }

    public static String getService(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_SERVICE, DEFAULT_JSON_ARRAY);
    }

    public static String getTop(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_TOP, DEFAULT_JSON_ARRAY);
    }

    public static String getVideo(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_VIDEO, DEFAULT_JSON_ARRAY);
    }

    /**
     * The annotation silences Android lint about an editor that is never committed; the chained
     * apply() does commit the edit.
     */
    @SuppressLint("CommitPrefEdits")
    public static void removeAppInBanner(Context context) {
        // After this, getAppInBanner returns {} again; the matching last-fetch key is not touched.
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_APP_IN_BANNER).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeBanner(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_BANNER).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeConfiguration(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_CONFIGURATION).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeGame(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_GAME).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeNews(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_NEWS).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeService(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_SERVICE).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeTop(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_TOP).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeVideo(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_VIDEO).apply();
    }

    /**
     * Stores the timestamp text exactly as given, with no format check; getLastFetchAppInBanner
     * returns it unchanged.
     */
    public static void setLastFetchAppInBanner(Context context, String lastFetchAppInBanner) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_LAST_FETCH_APP_IN_BANNER, lastFetchAppInBanner);
        editor.apply();
    }

    public static void setLastFetchBanner(Context context, String lastFetchBanner) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_LAST_FETCH_BANNER, lastFetchBanner);
        editor.apply();
    }

    public static void setLastFetchConfiguration(Context context, String lastFetchConfiguration) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_LAST_FETCH_CONFIGURATION, lastFetchConfiguration);
        editor.apply();
    }

    public static void setLastFetchGame(Context context, String lastFetchGame) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_LAST_FETCH_GAME, lastFetchGame);
        editor.apply();
    }

    public static void setLastFetchNews(Context context, String lastFetchNews) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_LAST_FETCH_NEWS, lastFetchNews);
        editor.apply();
    }

    public static void setLastFetchService(Context context, String lastFetchService) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_LAST_FETCH_SERVICE, lastFetchService);
        editor.apply();
    }

    public static void setLastFetchTop(Context context, String lastFetchTop) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_LAST_FETCH_TOP, lastFetchTop);
        editor.apply();
    }

    public static void setLastFetchVideo(Context context, String lastFetchVideo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_LAST_FETCH_VIDEO, lastFetchVideo);
        editor.apply();
    }

    /**
     * Every last-fetch getter returns the stored text, or the fixed DEFAULT_LAST_FETCH string when
     * unset or removed.
     */
    public static String getLastFetchAppInBanner(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_LAST_FETCH_APP_IN_BANNER, DEFAULT_LAST_FETCH);
    }

    public static String getLastFetchBanner(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_LAST_FETCH_BANNER, DEFAULT_LAST_FETCH);
    }

    public static String getLastFetchConfiguration(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_LAST_FETCH_CONFIGURATION, DEFAULT_LAST_FETCH);
    }

    public static String getLastFetchGame(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_LAST_FETCH_GAME, DEFAULT_LAST_FETCH);
    }

    public static String getLastFetchNews(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_LAST_FETCH_NEWS, DEFAULT_LAST_FETCH);
    }

    public static String getLastFetchService(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_LAST_FETCH_SERVICE, DEFAULT_LAST_FETCH);
    }

    public static String getLastFetchTop(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_LAST_FETCH_TOP, DEFAULT_LAST_FETCH);
    }

    public static String getLastFetchVideo(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_LAST_FETCH_VIDEO, DEFAULT_LAST_FETCH);
    }

    /**
     * Removing a last-fetch key makes its getter return DEFAULT_LAST_FETCH again, while the
     * matching cached content key is left as it was.
     */
    @SuppressLint("CommitPrefEdits")
    public static void removeLastFetchAppInBanner(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_LAST_FETCH_APP_IN_BANNER).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeLastFetchBanner(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_LAST_FETCH_BANNER).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeLastFetchConfiguration(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_LAST_FETCH_CONFIGURATION).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeLastFetchGame(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_LAST_FETCH_GAME).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeLastFetchNews(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_LAST_FETCH_NEWS).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeLastFetchService(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_LAST_FETCH_SERVICE).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeLastFetchTop(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_LAST_FETCH_TOP).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeLastFetchVideo(Context context) {
        context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit().remove(KEY_LAST_FETCH_VIDEO).apply();
    }

    /**
     * Stores the text as given; passing null removes the key so getDPoint returns "--" again.
     */
    public static void setDPoint(Context context, String dPoint) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_D_POINT, dPoint);
        editor.apply();
    }

    public static String getDPoint(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_D_POINT, DEFAULT_D_POINT);
    }

    /**
     * Stores the flag that getUw1004IsSuccessful reads, which is false until this writes true.
     */
    public static void setUw1004IsSuccessful(Context context, boolean uw1004IsSuccessful) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_UW1004_IS_SUCCESSFUL, uw1004IsSuccessful);
        editor.apply();
    }

    public static boolean getUw1004IsSuccessful(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_UW1004_IS_SUCCESSFUL, DEFAULT_UW1004_IS_SUCCESSFUL);
    }

    /**
     * Returns false when unset; the default is an inline literal rather than one of the DEFAULT
     * constants.
     */
    public static boolean isExecutedDPointSDKInitialize(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_IS_EXECUTED_D_POINT_SDK_INITIALIZE, false);
    }

    /**
     * Writes the key isExecutedDPointSDKInitialize reads, not the KEY_IS_D_POINT_SDK_INITIALIZE
     * flag.
     */
    public static void setExecutedDPointSDKInitialize(Context context, boolean isExecutedDPointSDKInitialize) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_EXECUTED_D_POINT_SDK_INITIALIZE, isExecutedDPointSDKInitialize);
        editor.apply();
    }

    /**
     * Reads the PREF_KEY file and defaults to true; this flag is independent of the default-store
     * value read by getPushNotification.
     */
    public static boolean getIsPushNotificationEnabled(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_IS_PUSH_NOTIFICATION_ENABLED, DEFAULT_IS_PUSH_NOTIFICATION_ENABLED);
    }

    /**
     * Writing here leaves the push_notification key in the default store unchanged.
     */
    public static void setIsPushNotificationEnabled(Context context, boolean isPushNotificationEnabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_PUSH_NOTIFICATION_ENABLED, isPushNotificationEnabled);
        editor.apply();
    }

    /**
     * Stored under the isLocationEnabled string and defaults to false through
     * DEFAULT_IS_LOCATION_ENABLED.
     */
    public static boolean getIsOsLocationPermissionGranted(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_IS_OS_LOCATION_PERMISSION_GRANTED, DEFAULT_IS_LOCATION_ENABLED);
    }

    public static void setIsOsLocationPermissionGranted(Context context, boolean isOsLocationPermissionGranted) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_OS_LOCATION_PERMISSION_GRANTED, isOsLocationPermissionGranted);
        editor.apply();
    }

    /**
     * Returns null until setUserId stores a value or after it stores null.
     */
    public static String getUserId(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getString(KEY_USER_ID, null);
    }

    /**
     * A null userId removes the key, so getUserId returns null afterwards.
     */
    public static void setUserId(Context context, String userId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putString(KEY_USER_ID, userId);
        editor.apply();
    }

    /**
     * The primitive result of getBoolean is boxed into Boolean, so the result is never null; it is
     * false until the setter stores true.
     */
    public static Boolean getHasBackgroundLocationPermissionBeenRequested(Context context) {
        return context.getSharedPreferences(PREF_KEY, MODE_PRIVATE)
                .getBoolean(KEY_HAS_BACKGROUND_LOCATION_PERMISSION_BEEN_REQUESTED, false);
    }

    /**
     * hasBeenRequested is unboxed for putBoolean, so passing null throws NullPointerException
     * before anything is written.
     */
    public static void setHasBackgroundLocationPermissionBeenRequested(Context context, Boolean hasBeenRequested) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_HAS_BACKGROUND_LOCATION_PERMISSION_BEEN_REQUESTED, hasBeenRequested);
        editor.apply();
    }

}
