/*
 * Looks up one entry by id in any of five JSON lists saved in PreferencesUtil (top, service,
 * video, news and banner) and turns it into a common ServiceIntroduction. Each getter re-reads and
 * re-parses its preference string on every call, scans the whole list and copies the matching
 * entry's fields; nothing is cached between calls. Only getTop passes the entry's own
 * push-notification-link flag, and the other four always pass false.
 */
package com.melvovio.kaigaidpoint.data.repository;

import android.app.Application;

import com.melvovio.kaigaidpoint.data.model.firestoreapp.BannerApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.NewsApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ServiceIntroduction;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.TopApp;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.VideoApp;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.SpJsonConverterUtil;

import java.util.List;

public class ServiceIntroductionRepository {

    private static final String TAG = "ServiceIntroductionRepository";

    private Application application;

    private SpJsonConverterUtil spJsonConverterUtil;

    public ServiceIntroductionRepository(Application application) {
        this.application = application;
        this.spJsonConverterUtil = new SpJsonConverterUtil();
    }

    /**
     * id must be non-null, because id.equals is called on it. The loop does not stop at a match,
     * so with duplicate ids the last matching entry wins. With no match the result is the empty
     * ServiceIntroduction from the no-argument constructor, not null.
     */
    public ServiceIntroduction getTop(String id) {
        ServiceIntroduction serviceIntroduction = new ServiceIntroduction();
        String json = PreferencesUtil.getTop(application);
        List<TopApp> topList = spJsonConverterUtil.getTopAppList(json);
        for (TopApp top : topList) {
            if (id.equals(top.getId())) {
                // linkDestination, isPopup and the start, end and publish strings are dropped;
                // ServiceIntroduction is built from the remaining fields.
                serviceIntroduction = new ServiceIntroduction(top.getId(), top.getCaptionTitle(), top.getThumbnailImageUrl(), top.getLink(),
                        top.getMainText(), top.getVideoId(), top.getVideoTitle(), top.getVideoThumbnailUrl(),
                        top.isPushNotificationLink(), top.getMainImageAppList());
            }
        }
        return serviceIntroduction;
    }

    /**
     * Follows the same lookup rules as getTop: non-null id, last match wins, and an empty object
     * when nothing matches.
     */
    public ServiceIntroduction getService(String id) {
        ServiceIntroduction serviceIntroduction = new ServiceIntroduction();
        String json = PreferencesUtil.getService(application);
        List<ServiceApp> serviceList = spJsonConverterUtil.getServiceAppList(json);
        for (ServiceApp service : serviceList) {
            if (id.equals(service.getId())) {
                // false is passed in place of the flag that getTop reads from its entry.
                serviceIntroduction = new ServiceIntroduction(service.getId(), service.getCaptionTitle(), service.getThumbnailImageUrl(),
                        service.getLink(), service.getMainText(), service.getVideoId(), service.getVideoTitle(),
                        service.getVideoThumbnailUrl(), false, service.getMainImageAppList());
            }
        }
        return serviceIntroduction;
    }

    /**
     * Follows the same lookup rules as getTop.
     */
    public ServiceIntroduction getVideo(String id) {
        ServiceIntroduction serviceIntroduction = new ServiceIntroduction();
        String json = PreferencesUtil.getVideo(application);
        List<VideoApp> videoList = spJsonConverterUtil.getVideoAppList(json);
        for (VideoApp video : videoList) {
            if (id.equals(video.getId())) {
                // VideoApp has no push-notification-link field, so the flag is fixed to false.
                serviceIntroduction = new ServiceIntroduction(video.getId(), video.getCaptionTitle(), video.getThumbnailImageUrl(),
                        video.getLink(), video.getMainText(), video.getVideoId(), video.getVideoTitle(),
                        video.getVideoThumbnailUrl(), false, video.getMainImageAppList());
            }
        }
        return serviceIntroduction;
    }

    /**
     * Follows the same lookup rules as getTop; here the list parser is called through the class as
     * a static method, unlike in the other four getters.
     */
    public ServiceIntroduction getNews(String id) {
        ServiceIntroduction serviceIntroduction = new ServiceIntroduction();
        String json = PreferencesUtil.getNews(application);
        List<NewsApp> newsList = SpJsonConverterUtil.getNewsAppList(json);
        for (NewsApp news : newsList) {
            if (id.equals(news.getId())) {
                serviceIntroduction = new ServiceIntroduction(news.getId(), news.getCaptionTitle(), news.getThumbnailImageUrl(),
                        news.getLink(), news.getMainText(), news.getVideoId(), news.getVideoTitle(),
                        news.getVideoThumbnailUrl(), false, news.getMainImageAppList());
            }
        }
        return serviceIntroduction;
    }

    /**
     * Follows the same lookup rules as getTop, and the flag is always false.
     */
    public ServiceIntroduction getBanner(String id) {
        ServiceIntroduction serviceIntroduction = new ServiceIntroduction();
        String json = PreferencesUtil.getBanner(application);
        List<BannerApp> bannerList = spJsonConverterUtil.getBannerAppList(json);
        for (BannerApp banner : bannerList) {
            if (id.equals(banner.getId())) {
                serviceIntroduction = new ServiceIntroduction(banner.getId(), banner.getCaptionTitle(), banner.getThumbnailImageUrl(),
                        banner.getLink(), banner.getMainText(), banner.getVideoId(), banner.getVideoTitle(),
                        banner.getVideoThumbnailUrl(), false, banner.getMainImageAppList());
            }
        }
        return serviceIntroduction;
    }

}
