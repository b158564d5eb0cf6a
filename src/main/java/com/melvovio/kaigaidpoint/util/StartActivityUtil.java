/*
 * Starts other screens of the app from the Context it holds, in two styles. Each one-shot method
 * builds its own Intent, adds fixed string-keyed extras that the target activity must read under
 * those same keys, and starts it at once. The builder style shares one Intent field: call buildTop
 * first, then any of putExtras, setData or addFlags, then start. Until buildTop has run, the
 * chained setters do nothing.
 */
package com.melvovio.kaigaidpoint.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.ui.ServiceIntroductionActivity;
import com.melvovio.kaigaidpoint.ui.TopActivity;
import com.melvovio.kaigaidpoint.ui.TutorialActivity;
import com.melvovio.kaigaidpoint.ui.VideoPlayerActivity;
import com.melvovio.kaigaidpoint.ui.WebViewActivity;
import com.melvovio.kaigaidpoint.ui.WebViewCollapsingAppBarActivity;

/**
 * ActivityクラスのIntentをまとめたutilです。
 */
public class StartActivityUtil {

    /**
     * Used both to build every Intent and to start it. On Android, starting an activity from a
     * non-Activity Context without FLAG_ACTIVITY_NEW_TASK throws, and only the builder path lets a
     * caller add that flag.
     */
    private final Context packageContext;
    /**
     * Builder state. It stays null until buildTop runs, and it is reused by every start call until
     * the next buildTop replaces it.
     */
    private Intent intent;

    public StartActivityUtil(Context context) {
        this.packageContext = context;
    }

    /**
     * WebViewActivityへ遷移します。
     */
    public void webViewCommon(String requestUrl, String webViewTitle, Constants.VIEW_NAME viewName) {
        // This local variable hides the field, so none of the one-shot methods read or change the
        // builder's Intent.
        Intent intent = new Intent(packageContext, WebViewActivity.class);
        intent.putExtra("requestUrl", requestUrl);
        intent.putExtra("title", webViewTitle);
        intent.putExtra("viewName", viewName);
        packageContext.startActivity(intent);
    }

    /**
     * WebViewCollapsingAppBarActivityへ遷移します。
     */
    public void webViewJapanInfo(String requestUrl, String webViewTitle, Constants.VIEW_NAME viewName, String guid) {
        Intent intent = new Intent(packageContext, WebViewCollapsingAppBarActivity.class);
        intent.putExtra("requestUrl", requestUrl);
        intent.putExtra("title", webViewTitle);
        intent.putExtra("viewName", viewName);
        // The flag is always true on this path, together with the RSS guid, so the target can tell
        // this entry point apart from a plain web view launch.
        intent.putExtra("isJapanInfo", true);
        intent.putExtra("rssGuid", guid);
        packageContext.startActivity(intent);
    }

    /**
     * ServiceIntroductionActivityへ遷移します。
     */
    public void serviceIntroduction(String dataType, String dataId) {
        // General form that takes any dataType. The five methods below are the same call with
        // dataType fixed to Top, Service, Video, Banner or News.
        Intent intent = new Intent(packageContext, ServiceIntroductionActivity.class);
        intent.putExtra("dataType", dataType);
        intent.putExtra("dataId", dataId);
        packageContext.startActivity(intent);
    }

    /**
     * ServiceIntroductionActivityへ遷移します。
     */
    public void serviceIntroductionTop(String dataId) {
        Intent intent = new Intent(packageContext, ServiceIntroductionActivity.class);
        intent.putExtra("dataType", "Top");
        intent.putExtra("dataId", dataId);
        packageContext.startActivity(intent);
    }

    /**
     * ServiceIntroductionActivityへ遷移します。
     */
    public void serviceIntroductionService(String dataId) {
        Intent intent = new Intent(packageContext, ServiceIntroductionActivity.class);
        intent.putExtra("dataType", "Service");
        intent.putExtra("dataId", dataId);
        packageContext.startActivity(intent);
    }

    /**
     * ServiceIntroductionActivityへ遷移します。
     */
    public void serviceIntroductionVideo(String dataId) {
        Intent intent = new Intent(packageContext, ServiceIntroductionActivity.class);
        intent.putExtra("dataType", "Video");
        intent.putExtra("dataId", dataId);
        packageContext.startActivity(intent);
    }

    /**
     * ServiceIntroductionActivityへ遷移します。
     */
    public void serviceIntroductionBanner(String dataId) {
        Intent intent = new Intent(packageContext, ServiceIntroductionActivity.class);
        intent.putExtra("dataType", "Banner");
        intent.putExtra("dataId", dataId);
        packageContext.startActivity(intent);
    }

    /**
     * ServiceIntroductionActivityへ遷移します。
     */
    public void serviceIntroductionNews(String dataId) {
        Intent intent = new Intent(packageContext, ServiceIntroductionActivity.class);
        intent.putExtra("dataType", "News");
        intent.putExtra("dataId", dataId);
        packageContext.startActivity(intent);
    }

    /**
     * VideoPlayerActivityへ遷移します。
     */
    public void videoPlayer(String videoId) {
        Intent intent = new Intent(packageContext, VideoPlayerActivity.class);
        intent.putExtra("videoId", videoId);
        packageContext.startActivity(intent);
    }

    /**
     * TopActivityへ遷移します。
     */
    public void top(Constants.VIEW_NAME viewName) {
        Intent intent = new Intent(packageContext, TopActivity.class);
        // The VIEW_NAME enum value is put under the key beforePageUrl as a Serializable extra, and
        // TopActivity has to read it back from that key.
        intent.putExtra("beforePageUrl", viewName);
        packageContext.startActivity(intent);
    }

    /**
     * TopActivityへ遷移します。
     */
    public void topFragment(int bnvItemId, Constants.VIEW_NAME viewName) {
        int itemId;
        // Only these four navigation ids pass through unchanged. Any other value, for example the
        // home id itself or an unknown id, becomes item_base_navigation_home.
        if (bnvItemId == R.id.item_base_navigation_point ||
                bnvItemId == R.id.item_base_navigation_contents ||
                bnvItemId == R.id.item_base_navigation_game ||
                bnvItemId == R.id.item_base_navigation_wifi) {
            itemId = bnvItemId;
        } else {
            itemId = R.id.item_base_navigation_home;
        }
        Intent intent = new Intent(packageContext, TopActivity.class);
        intent.putExtra("beforePageUrl", viewName);
        // Set to true here and never set by top(), so TopActivity can tell a tab switch request
        // from a plain launch.
        intent.putExtra("shouldTransaction", true);
        intent.putExtra("bnvItemId", itemId);
        //以前のActivityを終了させるために追加
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        packageContext.startActivity(intent);
    }

    /**
     * TutorialActivityへ遷移します。
     */
    public void tutorial() {
        Intent intent = new Intent(packageContext, TutorialActivity.class);
        packageContext.startActivity(intent);
    }

    /**
     * Starts a new builder chain and throws away any Intent a previous chain left behind. It
     * returns this so the calls can be chained.
     */
    public StartActivityUtil buildTop(Constants.VIEW_NAME viewName) {
        intent = new Intent(packageContext, TopActivity.class);
        intent.putExtra("beforePageUrl", viewName);
        return this;
    }

    public StartActivityUtil putExtras(Bundle bundle) {
        // The null guard makes calls made before buildTop into silent no-ops and keeps them from
        // throwing.
        if (intent == null) return this;
        intent.putExtras(bundle);
        return this;
    }

    public StartActivityUtil setData(Uri uri) {
        if (intent == null) return this;
        intent.setData(uri);
        return this;
    }

    public StartActivityUtil addFlags(int flag) {
        if (intent == null) return this;
        intent.addFlags(flag);
        return this;
    }

    /**
     * Starts whatever the last buildTop prepared, including any extras, data and flags added since
     * then.
     */
    public void start() {
        packageContext.startActivity(this.intent);
    }
}
