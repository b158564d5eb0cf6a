/*
 * Value holder for one banner record with caption, thumbnail, link and destination code, body
 * text, video fields, a push-notification flag, a display window and publish time as strings, and
 * a list of MainImageApp entries. Values come only from the full constructor, and the empty
 * constructor leaves references null and the flag false. Getters return the stored objects as they
 * are.
 */
package com.melvovio.kaigaidpoint.data.model.firestoreapp;

import java.util.List;

// Firestoreのデータを取得する時のModel。プロパティはsnake_caseでは無くcamelCase
// NOTE: setterを持たないので、値はコンストラクタでセットする。
public class BannerApp {
    // Firebase Firestore
    private String id;
    private String captionTitle;
    private String thumbnailImageUrl;
    private String link;
    private Integer linkDestination;
    private String mainText;
    private String videoId;
    private String videoTitle;
    private String videoThumbnailUrl;
    private boolean isPushNotificationLink;
    private String startDate;
    private String endDate;
    private String publishedAt;

    /**
     * Holds the caller's list reference, so changes made through that list after construction show
     * up via getMainImageAppList.
     */
    private List<MainImageApp> mainImageAppList;

    public BannerApp() {

    }

    /**
     * Assigns each argument directly with no null checks, so any string, the Integer or the list
     * may end up null.
     */
    public BannerApp(String id, String captionTitle, String thumbnailImageUrl, String link, Integer linkDestination, String mainText, String videoId, String videoTitle, String videoThumbnailUrl, boolean isPushNotificationLink, String startDate, String endDate, String publishedAt, List<MainImageApp> mainImageAppList) {
        this.id = id;
        this.captionTitle = captionTitle;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.link = link;
        this.linkDestination = linkDestination;
        this.mainText = mainText;
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.videoThumbnailUrl = videoThumbnailUrl;
        this.isPushNotificationLink = isPushNotificationLink;
        this.startDate = startDate;
        this.endDate = endDate;
        this.publishedAt = publishedAt;
        this.mainImageAppList = mainImageAppList;
    }

    public String getId() {
        return id;
    }

    public String getCaptionTitle() {
        return captionTitle;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getLink() {
        return link;
    }

    public Integer getLinkDestination() {
        return linkDestination;
    }

    public String getMainText() {
        return mainText;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoThumbnailUrl() {
        return videoThumbnailUrl;
    }

    /**
     * Written as an is-getter, so JavaBeans introspection names this property pushNotificationLink
     * rather than isPushNotificationLink.
     */
    public boolean isPushNotificationLink() {
        return isPushNotificationLink;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public List<MainImageApp> getMainImageAppList() {
        return mainImageAppList;
    }
}
