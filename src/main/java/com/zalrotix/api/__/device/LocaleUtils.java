package com.zalrotix.api.__.device;

import android.content.Context;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * @return the language code of the device's first locale, e.g. "ja"
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
