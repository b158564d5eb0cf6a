/*
 * Reads the stored JSON for each section of the top screen through PreferencesUtil and converts it
 * to model lists with SpJsonConverterUtil. Most lists are then sorted by publishedAt, largest
 * first, and reduced to the items whose start and end dates CanPublishUtil accepts. getTop is cut
 * to four items, getGame to a single item, and the wow contents list is only cut to four. getTheme
 * maps the stored season to a style resource. Nothing is cached between calls, so every getter
 * re-reads preferences.
 */
package com.melvovio.kaigaidpoint.data.repository;

import android.app.Application;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.AppTheme;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.AppInBannerApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.BannerApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.GameApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.TopApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.VideoApp;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.util.CanPublishUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.SpJsonConverterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TOPリポジトリ
 */
public class TopRepository {
    /** TAG */
    private static final String TAG = "TopRepository";

    /**
     * Upper bound on how many items getTop returns after filtering. As an Integer, it is unboxed
     * on each comparison in the copy loops.
     */
    private static final Integer TOP_LIST_MAX = 4;

    /**
     * Tied to TOP_LIST_MAX, so changing that constant also changes how many wow contents items
     * getWowContents returns.
     */
    private static final Integer WOW_CONTENTS_MAX = TOP_LIST_MAX;

    /** アプリケーション */
    private Application application;

    /** SpJsonConverterUtil */
    private SpJsonConverterUtil spJsonConverterUtil;

    /** CanPublishUtil */
    private CanPublishUtil canPublishUtil;

    /**
     * コンストラクタ
     * @param application アプリケーション
     */
    public TopRepository(Application application) {
        super();

        this.application = application;
        // Each repository builds its own converter and publish-window checker; neither is shared
        // with other instances.
        this.spJsonConverterUtil = new SpJsonConverterUtil();
        this.canPublishUtil = new CanPublishUtil();
    }

    /**
     * TopAppListを取得
     * @return TopAppList
     */
    public List<TopApp> getTop() {
        // Every call re-reads the stored JSON, so the result reflects whatever was last saved to
        // preferences.
        final String TopAppListJson= PreferencesUtil.getTop(application);

        final List<TopApp> topAppListSp = spJsonConverterUtil.getTopAppList(TopAppListJson);

        // Sorts in place, so the converter's list must be mutable. Every item needs a non-null
        // publishedAt, or the comparator throws NullPointerException.
        Collections.sort(topAppListSp, (list1, list2) -> list1.getPublishedAt().compareTo(list2.getPublishedAt()));

        // An ascending sort followed by reverse puts the largest publishedAt first. Because the
        // sort is stable, items with equal publishedAt end up in the reverse of their parsed
        // order.
        Collections.reverse(topAppListSp);

        // 公開期間内のアイテムを抽出
        List<TopApp> canPublishTopAppList = new ArrayList<>();
        for (TopApp topApp : topAppListSp) {
            // Filtering runs after sorting, so the surviving items keep the descending publishedAt
            // order.
            if (canPublishUtil.canPublish(topApp.getStartDate(), topApp.getEndDate())) {
                canPublishTopAppList.add(topApp);
            }
        }

        // Caps the result at TOP_LIST_MAX. With 6 items inside their window, the loop copies
        // indexes 0 to 3 and returns those 4; with 4 or fewer, the filtered list is returned as
        // is.
        if (canPublishTopAppList.size() > TOP_LIST_MAX) {
            List<TopApp> maxTopAppList = new ArrayList<>();
            for (int i = 0; i < TOP_LIST_MAX; i++) {
                maxTopAppList.add(canPublishTopAppList.get(i));
            }
            return maxTopAppList;
        }

        return canPublishTopAppList;
    }

    /**
     * ServiceAppを取得
     * @return ServiceApp
     */
    public List<ServiceApp> getService() {
        final String serviceAppJson= PreferencesUtil.getService(application);

        final List<ServiceApp> serviceAppListSp = spJsonConverterUtil.getServiceAppList(serviceAppJson);

        // Same ordering and publish-window filter as getTop, but with no cap, so every item inside
        // its window is returned.
        Collections.sort(serviceAppListSp, (list1, list2) -> list1.getPublishedAt().compareTo(list2.getPublishedAt()));

        Collections.reverse(serviceAppListSp);

        // 公開期間内のアイテムを抽出
        List<ServiceApp> canPublishServiceAppList = new ArrayList<>();
        for (ServiceApp serviceApp : serviceAppListSp) {
            if (canPublishUtil.canPublish(serviceApp.getStartDate(), serviceApp.getEndDate())) {
                canPublishServiceAppList.add(serviceApp);
            }
        }

        return canPublishServiceAppList;
    }

    /**
     * WowContentsAppを取得
     * @return WowContentsApp
     */
    public List<Item> getWowContents() {
        // Wow contents are neither sorted nor filtered by date; they keep the order the converter
        // produces.
        final String wowContentsAppJson= PreferencesUtil.getWowContents(application);

        // WowContentsApp
        List<Item> wowContentsAppSp = spJsonConverterUtil.getWowContentsList(wowContentsAppJson);

        // With 7 parsed items, only indexes 0 to 3 are returned. Four or fewer go back unchanged,
        // including an empty list.
        if (wowContentsAppSp.size() > WOW_CONTENTS_MAX) {
            List<Item> maxWowContentsAppList = new ArrayList<>();
            for (int i = 0; i < WOW_CONTENTS_MAX; i++) {
                maxWowContentsAppList.add(wowContentsAppSp.get(i));
            }
            return maxWowContentsAppList;
        }

        return wowContentsAppSp;
    }

    /**
     * GameAppを取得
     * @return GameApp
     */
    public GameApp getGame() {
        final String gameAppJson= PreferencesUtil.getGame(application);

        final List<GameApp> gameAppListSp = spJsonConverterUtil.getGameAppList(gameAppJson);

        Collections.sort(gameAppListSp, (list1, list2) -> list1.getPublishedAt().compareTo(list2.getPublishedAt()));

        Collections.reverse(gameAppListSp);

        // 公開期間内のアイテムを抽出
        List<GameApp> canPublishGameAppList = new ArrayList<>();
        for (GameApp gameApp : gameAppListSp) {
            if (canPublishUtil.canPublish(gameApp.getStartDate(), gameApp.getEndDate())) {
                canPublishGameAppList.add(gameApp);
            }
        }

        // An empty result yields a fresh GameApp instead of null, so callers always receive an
        // object.
        if (canPublishGameAppList.size() == 0) {
            return new GameApp();
        }

        // After the descending sort, index 0 is the item with the largest publishedAt that is
        // inside its window.
        return canPublishGameAppList.get(0);
    }

    /**
     * VideoAppを取得
     * @return VideoApp
     */
    public List<VideoApp> getVideo() {
        final String VideoAppJson= PreferencesUtil.getVideo(application);

        final List<VideoApp> videoAppListSp = spJsonConverterUtil.getVideoAppList(VideoAppJson);

        Collections.sort(videoAppListSp, (list1, list2) -> list1.getPublishedAt().compareTo(list2.getPublishedAt()));

        Collections.reverse(videoAppListSp);

        // 公開期間内のアイテムを抽出
        List<VideoApp> canPublishVideoAppList = new ArrayList<>();
        for (VideoApp videoApp : videoAppListSp) {
            if (canPublishUtil.canPublish(videoApp.getStartDate(), videoApp.getEndDate())) {
                canPublishVideoAppList.add(videoApp);
            }
        }

        return canPublishVideoAppList;
    }

    /**
     * AppInBannerAppを取得
     * @return AppInBannerApp
     */
    public List<AppInBannerApp> getAppInBanner() {
        final String AppInBannerAppJson= PreferencesUtil.getAppInBanner(application);

        final List<AppInBannerApp> appInBannerAppListSp = SpJsonConverterUtil.getAppInBannerAppList(AppInBannerAppJson);

        Collections.sort(appInBannerAppListSp, (list1, list2) -> list1.getPublishedAt().compareTo(list2.getPublishedAt()));

        Collections.reverse(appInBannerAppListSp);

        // 公開期間内のアイテムを抽出
        List<AppInBannerApp> canPublishAppInBannerAppList = new ArrayList<>();
        for (AppInBannerApp appInBannerApp : appInBannerAppListSp) {
            if (canPublishUtil.canPublish(appInBannerApp.getStartDate(), appInBannerApp.getEndDate())) {
                canPublishAppInBannerAppList.add(appInBannerApp);
            }
        }

        return canPublishAppInBannerAppList;
    }

    /**
     * BannerAppを取得
     * @return BannerApp
     */
    public List<BannerApp> getBanner() {
        final String BannerAppJson= PreferencesUtil.getBanner(application);

        final List<BannerApp> bannerAppListSp = spJsonConverterUtil.getBannerAppList(BannerAppJson);

        Collections.sort(bannerAppListSp, (list1, list2) -> list1.getPublishedAt().compareTo(list2.getPublishedAt()));

        Collections.reverse(bannerAppListSp);

        // 公開期間内のアイテムを抽出
        List<BannerApp> canPublishBannerAppList = new ArrayList<>();
        for (BannerApp bannerApp : bannerAppListSp) {
            if (canPublishUtil.canPublish(bannerApp.getStartDate(), bannerApp.getEndDate())) {
                canPublishBannerAppList.add(bannerApp);
            }
        }

        return canPublishBannerAppList;
    }

    /**
     * テーマリソースを取得
     * @return テーマリソース
     */
    public int getTheme() {
        // Each known season maps to its own style. Any other value, including null, falls back to
        // the spring style, so a style resource is always returned.
        final AppTheme appTheme = AppTheme.getTheme(application);
        if (appTheme == AppTheme.SPRING) {
            return R.style.KaigaiDappTheme_Spring;
        } else if (appTheme == AppTheme.SUMMER) {
            return R.style.KaigaiDappTheme_Summer;
        } else if (appTheme == AppTheme.AUTUMN) {
            return R.style.KaigaiDappTheme_Autumn;
        } else if (appTheme == AppTheme.WINTER) {
            return R.style.KaigaiDappTheme_Winter;
        } else {
            return R.style.KaigaiDappTheme_Spring;
        }
    }
}
