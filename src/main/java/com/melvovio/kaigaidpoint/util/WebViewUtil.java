/*
 * Adds an app marker and the app's version name to the end of a WebView's current user agent, and
 * does nothing when that string is null. Each call appends the suffix again.
 */
package com.melvovio.kaigaidpoint.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {

    public static void setUserAgent(WebView webView) {
        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();

        if (userAgent == null) {
            return;
        }
        String uaSuffix = " melvovio_kaigaidpoint_app dcm_kaigaidpoint/" + AppVersionUtil.getVersionName(webView.getContext());
        settings.setUserAgentString(userAgent + uaSuffix);
    }

}
