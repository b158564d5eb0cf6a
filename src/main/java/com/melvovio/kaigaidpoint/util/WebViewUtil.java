package com.melvovio.kaigaidpoint.util;

import android.content.pm.PackageManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {

    /**
     * Appends the app marker to the WebView's default user agent. A null default leaves the
     * settings unchanged.
     */
    public static void setUserAgent(WebView webView) {
        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();

        if (userAgent == null) {
            return;
        }
        String versionName;
        try {
            versionName = webView.getContext().getPackageManager()
                    .getPackageInfo(webView.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 自パッケージは常に存在する
            return;
        }
        String uaSuffix = " melvovio_kaigaidpoint_app dcm_kaigaidpoint/" + versionName;
        settings.setUserAgentString(userAgent + uaSuffix);
    }

}
