/*
 * Keeps the push device token and a registered flag in their own preferences file;
 * PushEventRequest reads the token from here when notifications are enabled.
 */
package com.zalrotix.api.pushlib.core;

import android.content.Context;

import com.zalrotix.api.internal.util.SharedPreferencesHelper;

public class TokenStore {

    private final SharedPreferencesHelper prefs;

    public TokenStore(Context context) {
        prefs = new SharedPreferencesHelper(context, "com.zalrotix.push.token.preferences");
    }

    public String getToken() {
        return prefs.getString("token");
    }

    public void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    public void setRegistered() {
        prefs.edit().putString("flag", "true").apply();
    }

    /**
     * True only after setRegistered has written "true"; this class never resets it.
     */
    public boolean isRegistered() {
        return "true".equals(prefs.getString("flag"));
    }
}
