/*
 * Value holder for one service introduction with caption, thumbnail, an optional link, body text,
 * video fields, a push-notification flag and a MainImageApp list. It has no date fields and no
 * link destination code. Values come in only through one of the two constructors, and the list is
 * kept by reference.
 */
package com.melvovio.kaigaidpoint.data.model.firestoreapp;

import java.util.List;

// Firestoreのデータを取得する時のModel。プロパティはsnake_caseでは無くcamelCase
// NOTE: setterを持たないので、値はコンストラクタでセットする。
public class ServiceIntroduction {
    private String id;
    private String captionTitle;
    private String thumbnailImageUrl;
    private String link;
    private String mainText;
    private String videoId;
    private String videoTitle;
    private String videoThumbnailUrl;
    private boolean isPushNotificationLink;
    private List<MainImageApp> mainImageAppList;

    /**
     * Leaves all references null and the flag false.
     */
    public ServiceIntroduction() {

    }

    /**
     * linkを持たない場合のコンストラクタ
     */
    public ServiceIntroduction(String id, String captionTitle, String thumbnailImageUrl, String mainText, String videoId, String videoTitle, String videoThumbnailUrl, boolean isPushNotificationLink, List<MainImageApp> mainImageAppList) {
        // link is never assigned in this constructor, so getLink returns null for objects built
        // this way.
        this.id = id;
        this.captionTitle = captionTitle;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.mainText = mainText;
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.videoThumbnailUrl = videoThumbnailUrl;
        this.isPushNotificationLink = isPushNotificationLink;
        this.mainImageAppList = mainImageAppList;
    }

    /**
     * Differs from the overload above only by link, inserted after thumbnailImageUrl. The argument
     * count, ten versus nine, picks the overload, and every later argument shifts one place.
     */
    public ServiceIntroduction(String id, String captionTitle, String thumbnailImageUrl, String link, String mainText, String videoId, String videoTitle, String videoThumbnailUrl, boolean isPushNotificationLink, List<MainImageApp> mainImageAppList) {
        this.id = id;
        this.captionTitle = captionTitle;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.link = link;
        this.mainText = mainText;
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.videoThumbnailUrl = videoThumbnailUrl;
        this.isPushNotificationLink = isPushNotificationLink;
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
     * As an is-getter, this property is named pushNotificationLink under JavaBeans introspection.
     */
    public boolean isPushNotificationLink() {
        return isPushNotificationLink;
    }

    /**
     * Returns the same list object the constructor received, so changes made to it elsewhere show
     * up here.
     */
    public List<MainImageApp> getMainImageAppList() {
        return mainImageAppList;
    }
}
