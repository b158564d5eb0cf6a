package com.ixvano.android.dpointsdk.utils;

import android.text.TextUtils;

import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.storage.PointDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the login dialog does to a page it loaded, from the store's settings ("htmlChecks": the
 * first entry whose "url" begins the page's url): a style that hides parts of the page, and the
 * element ("completionSelector") whose text ("completionText") tells that the login is complete.
 */
public class HtmlCheckParams {
    private String hideStyle;
    private String completionSelector;
    private String completionText;

    public HtmlCheckParams(String url) {
        PointDataStore store = AppContext.getInstance().getPointDataStore();
        if (url == null || store == null) {
            return;
        }
        JSONArray checks = store.getHtmlChecks();
        for (int i = 0; i < checks.length(); i++) {
            JSONObject check = checks.optJSONObject(i);
            String prefix = check != null ? check.optString("url") : "";
            if (!prefix.isEmpty() && url.startsWith(prefix)) {
                hideStyle = check.optString("hideStyle", null);
                completionSelector = check.optString("completionSelector", null);
                completionText = check.optString("completionText", null);
                return;
            }
        }
    }

    public boolean isHideStyleEnabled() {
        return !TextUtils.isEmpty(hideStyle);
    }

    public String getHideStyle() {
        return hideStyle;
    }

    public boolean isCompletionCheckEnabled() {
        return !TextUtils.isEmpty(completionSelector) && completionText != null;
    }

    public String getCompletionSelector() {
        return completionSelector;
    }

    public String getCompletionText() {
        return completionText;
    }
}
