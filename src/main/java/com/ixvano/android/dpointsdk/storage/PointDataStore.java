package com.ixvano.android.dpointsdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvano.android.dpointsdk.card.CardData;
import com.ixvano.android.dpointsdk.crypto.PassphraseCipher;
import com.ixvano.android.dpointsdk.crypto.SimpleCipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's stored data, in its own SharedPreferences: the store's settings from the SDK server,
 * the terms agreement, the login session, and the member's club number and card. The club number
 * and the card are kept encrypted ({@link PassphraseCipher}; the key comes from the package name
 * and a salt stored beside the value). Values read from a legacy point-info response are kept
 * apart from the current ones ({@code legacy}).
 */
public class PointDataStore implements com.ixvano.android.dpointsdk.data.PointDataStore {
    private static final String PREFS = "com.ixvano.android.dpointsdk.store";
    /** key scheme of the card written now; older cards are converted by CardHashUpdater */
    private static final int CARD_HASH_VERSION = 2;

    private static final String KEY_INITIALIZED = "initialized";
    private static final String KEY_TOS_URL = "tosUrl";
    private static final String KEY_FAQ_URL = "faqUrl";
    private static final String KEY_LOGIN_URL = "loginUrl";
    private static final String KEY_LOGIN_COMPLETION_URL = "loginCompletionUrl";
    private static final String KEY_WITH_POINCO = "withPoinco";
    private static final String KEY_ANOTHER_ID_LOGIN_HIDDEN = "anotherIdLoginHidden";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_HTML_CHECKS = "htmlChecks";
    private static final String KEY_TOS_AGREED = "tosAgreed";
    private static final String KEY_SESSION = "sessionId";
    private static final String KEY_CLUB_NUMBER = "clubNumber";
    private static final String KEY_CLUB_NUMBER_SALT = "clubNumberSalt";
    private static final String KEY_CARD_DATA = "cardData";
    private static final String KEY_CARD_SALT = "cardKeySalt";
    private static final String KEY_CARD_ATTRIBUTE = "cardAttribute";
    private static final String KEY_CARD_HASH_VERSION = "cardHashVersion";

    private final Context context;
    private final SharedPreferences prefs;

    public PointDataStore(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String name, boolean legacy) {
        return legacy ? name + "Legacy" : name;
    }

    //region settings

    /**
     * Keeps the store's settings from the settings answer; the SDK counts as initialised from then on.
     */
    public void saveSettings(JSONObject settings) {
        JSONArray checks = settings.optJSONArray(KEY_HTML_CHECKS);
        prefs.edit()
                .putBoolean(KEY_INITIALIZED, true)
                .putString(KEY_TOS_URL, settings.optString(KEY_TOS_URL, null))
                .putString(KEY_FAQ_URL, settings.optString(KEY_FAQ_URL, null))
                .putString(KEY_LOGIN_URL, settings.optString(KEY_LOGIN_URL, null))
                .putString(KEY_LOGIN_COMPLETION_URL, settings.optString(KEY_LOGIN_COMPLETION_URL, null))
                .putBoolean(KEY_WITH_POINCO, settings.optBoolean(KEY_WITH_POINCO))
                .putBoolean(KEY_ANOTHER_ID_LOGIN_HIDDEN, settings.optBoolean(KEY_ANOTHER_ID_LOGIN_HIDDEN))
                .putString(KEY_LANGUAGE, settings.optString(KEY_LANGUAGE, null))
                .putString(KEY_HTML_CHECKS, checks != null ? checks.toString() : null)
                .apply();
    }

    public boolean isInitialized() {
        return prefs.getBoolean(KEY_INITIALIZED, false);
    }

    @Override
    public String getTosUrl() {
        return prefs.getString(KEY_TOS_URL, null);
    }

    @Override
    public String getFaqUrl() {
        return prefs.getString(KEY_FAQ_URL, null);
    }

    /** @return the ID login page */
    public String getLoginUrl() {
        return prefs.getString(KEY_LOGIN_URL, null);
    }

    /** @return the page the ID login ends on */
    public String getLoginCompletionUrl() {
        return prefs.getString(KEY_LOGIN_COMPLETION_URL, null);
    }

    @Override
    public boolean isWithPoinco() {
        return prefs.getBoolean(KEY_WITH_POINCO, false);
    }

    @Override
    public boolean isAnotherIdLoginHidden() {
        return prefs.getBoolean(KEY_ANOTHER_ID_LOGIN_HIDDEN, false);
    }

    @Override
    public String getLanguage() {
        return prefs.getString(KEY_LANGUAGE, null);
    }

    /** @return the checks of the login pages (see HtmlCheckParams), or an empty array */
    public JSONArray getHtmlChecks() {
        try {
            return new JSONArray(prefs.getString(KEY_HTML_CHECKS, "[]"));
        } catch (org.json.JSONException e) {
            return new JSONArray();
        }
    }

    //endregion

    @Override
    public boolean isRegistered() {
        return prefs.getBoolean(KEY_TOS_AGREED, false);
    }

    public void saveTosAgreed() {
        prefs.edit().putBoolean(KEY_TOS_AGREED, true).apply();
    }

    //region login

    public String getSessionId() {
        return prefs.getString(KEY_SESSION, null);
    }

    /** Forgets the SDK session, so that the next request logs in again. */
    public void clearSession() {
        prefs.edit().remove(KEY_SESSION).apply();
    }

    /** Keeps a login: its SDK session and the member's club number. */
    public void saveLogin(String sessionId, String clubNumber) {
        prefs.edit().putString(KEY_SESSION, sessionId).apply();
        saveClubNumber(clubNumber);
    }

    /** Keeps the member's club number; null logs the member out and removes the card. */
    public void saveClubNumber(String clubNumber) {
        if (TextUtils.isEmpty(clubNumber)) {
            prefs.edit().remove(KEY_CLUB_NUMBER).remove(KEY_CLUB_NUMBER_SALT).remove(KEY_SESSION).apply();
            removeCardData();
            return;
        }
        PassphraseCipher cipher = new PassphraseCipher(clubNumber);
        prefs.edit()
                .putString(KEY_CLUB_NUMBER, cipher.encrypt(context))
                .putString(KEY_CLUB_NUMBER_SALT, cipher.getPassphrase())
                .apply();
    }

    /** @return the logged-in member's club number, or null */
    public String getClubNumber(boolean legacy) {
        return decrypt(prefs.getString(key(KEY_CLUB_NUMBER, legacy), null),
                prefs.getString(key(KEY_CLUB_NUMBER_SALT, legacy), null));
    }

    //endregion

    //region card

    /** @return the club number the stored card carries, or null */
    public String getClubNumberOfCard(boolean legacy) {
        return decrypt(prefs.getString(key(KEY_CARD_DATA, legacy), null),
                prefs.getString(key(KEY_CARD_SALT, legacy), null));
    }

    /** @return the stored card; a card with no data counts as up to date */
    public CardData getCardData() {
        String data = prefs.getString(KEY_CARD_DATA, null);
        return new CardData(data, prefs.getString(KEY_CARD_SALT, null), prefs.getString(KEY_CARD_ATTRIBUTE, null),
                data == null || prefs.getInt(KEY_CARD_HASH_VERSION, 1) == CARD_HASH_VERSION);
    }

    /**
     * Encrypts and keeps the card.
     *
     * @param data      the card's club number, in plain text
     * @param attribute the card design id
     */
    public void saveCardData(String data, String attribute) {
        PassphraseCipher cipher = new PassphraseCipher(data);
        String encrypted = cipher.encrypt(context);
        if (encrypted == null) {
            removeCardData();
            return;
        }
        prefs.edit()
                .putString(KEY_CARD_DATA, encrypted)
                .putString(KEY_CARD_SALT, cipher.getPassphrase())
                .putString(KEY_CARD_ATTRIBUTE, attribute)
                .putInt(KEY_CARD_HASH_VERSION, CARD_HASH_VERSION)
                .apply();
    }

    public void removeCardData() {
        prefs.edit().remove(KEY_CARD_DATA).remove(KEY_CARD_SALT).remove(KEY_CARD_ATTRIBUTE)
                .remove(KEY_CARD_HASH_VERSION).apply();
    }

    //endregion

    private String decrypt(String encrypted, String salt) {
        if (encrypted == null || salt == null) {
            return null;
        }
        return new SimpleCipher(encrypted).encrypt(context, salt);
    }
}
