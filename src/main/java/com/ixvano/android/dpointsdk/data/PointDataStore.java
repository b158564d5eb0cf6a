package com.ixvano.android.dpointsdk.data;

/**
 * The store's settings and the user's agreement, as the screens before the login read them.
 * {@link com.ixvano.android.dpointsdk.storage.PointDataStore} keeps them.
 */
public interface PointDataStore {
    /** @return whether the user agreed to the terms of use */
    boolean isRegistered();

    String getFaqUrl();

    String getTosUrl();

    /** @return whether the store hides "log in with another ID" */
    boolean isAnotherIdLoginHidden();

    /** @return whether the store's card comes with the partner card */
    boolean isWithPoinco();

    /** @return the language of the store's texts (a BCP 47 tag), or null for the device's */
    String getLanguage();
}
