/*
 * Appends the query parameter type=app to a URL when the stored third-party-tracking-disabled
 * preference is set, and otherwise returns the URL unchanged.
 */
package com.melvovio.kaigaidpoint.util;

import android.content.Context;
import android.net.Uri;

public class UriUtil {

    public static String getUriByAppendingTypeQueryIfNeeded(Context context, String url) {
        if (PreferencesUtil.getThirPartyTrackingDisabled(context)) {
            return Uri.parse(url).buildUpon()
                    .appendQueryParameter("type", "app")
                    .toString();
        } else {
            return url;
        }
    }

    private UriUtil() {}
}
