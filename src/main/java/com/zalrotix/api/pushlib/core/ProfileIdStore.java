/*
 * Keeps a profile id and a registered flag in a preferences file of their own, wrapped by
 * SharedPreferencesHelper, so both survive process restarts.
 */
package com.zalrotix.api.pushlib.core;

import android.content.Context;

import com.zalrotix.api.internal.util.SharedPreferencesHelper;

public class ProfileIdStore {

    private final SharedPreferencesHelper prefs;

    public ProfileIdStore(Context context) {
        prefs = new SharedPreferencesHelper(context, "com.zalrotix.push.profileid.preferences");
    }

    public String getProfileId() {
        return prefs.getString("profile");
    }

    public void setProfileId(String profileId) {
        prefs.edit().putString("profile", profileId).apply();
    }

    public void setRegistered() {
        prefs.edit().putString("flag", "true").apply();
    }

    /**
     * True only once setRegistered has stored the string "true"; nothing in this class clears the
     * flag again.
     */
    public boolean isRegistered() {
        return "true".equals(prefs.getString("flag"));
    }
}
