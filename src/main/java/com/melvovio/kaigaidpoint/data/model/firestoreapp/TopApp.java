/*
 * Holds one entry of the list that ServiceIntroductionRepository.getTop searches: text, link,
 * video and image fields, three date strings and two flags, all set by the constructor and exposed
 * only through getters. getTop matches an entry by getId and copies most fields, including the
 * push-notification-link flag, into a ServiceIntroduction. isPopup, linkDestination and the start,
 * end and publish strings are not copied there.
 */
package com.melvovio.kaigaidpoint.data.model.firestoreapp;

import java.util.List;

public class TopApp {

    private String id;
    private String captionTitle;
    private String thumbnailImageUrl;
    private String link;
    /**
     * Boxed, so a missing value stays null, and unboxing it to int without a check would throw
     * NullPointerException.
     */
    private Integer linkDestination;
    private String mainText;
    private String videoId;
    private String videoTitle;
    private String videoThumbnailUrl;
    /**
     * These two flags are what TopApp has beyond VideoApp's fields.
     */
    private boolean isPushNotificationLink;
    private boolean isPopup;
    /**
     * The start, end and publish times are kept as raw strings, and nothing here parses or checks
     * their format.
     */
    private String startDate;
    private String endDate;
    private String publishedAt;
    /**
     * Stored by reference, so the getter hands back this same list and changes made through it
     * show in this object.
     */
    private List<MainImageApp> mainImageAppList;

    /**
     * Leaves every field null or false, and with no setters such an instance stays empty unless
     * something fills it by reflection.
     */
    public TopApp() {
    }

    public TopApp(String id, String captionTitle, String thumbnailImageUrl, String link, Integer linkDestination,
                  String mainText, String videoId, String videoTitle, String videoThumbnailUrl,
                  boolean isPushNotificationLink, boolean isPopup,
                  String startDate, String endDate, String publishedAt,
                  List<MainImageApp> mainImageAppList) {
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
        this.isPopup = isPopup;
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

    public boolean isPushNotificationLink() {
        return isPushNotificationLink;
    }

    public boolean isPopup() {
        return isPopup;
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
