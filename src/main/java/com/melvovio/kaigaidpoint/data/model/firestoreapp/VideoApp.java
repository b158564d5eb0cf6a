/*
 * Holds one video entry with the same fields as TopApp, minus the push-notification-link and popup
 * flags. ServiceIntroductionRepository.getVideo finds an entry by getId and copies its text, link,
 * video and image fields into a ServiceIntroduction, passing false for the push flag.
 * linkDestination and the start, end and publish strings are not copied.
 */
package com.melvovio.kaigaidpoint.data.model.firestoreapp;

import java.util.List;

public class VideoApp {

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
     * Dates stay raw strings, and no format is parsed or checked here.
     */
    private String startDate;
    private String endDate;
    private String publishedAt;
    /**
     * The getter returns this same list object, not a copy.
     */
    private List<MainImageApp> mainImageAppList;

    /**
     * Leaves all fields null, and with no setters only reflection could fill them.
     */
    public VideoApp() {
    }

    public VideoApp(String id, String captionTitle, String thumbnailImageUrl, String link, Integer linkDestination,
                    String mainText, String videoId, String videoTitle, String videoThumbnailUrl,
                    String startDate, String endDate, String publishedAt, List<MainImageApp> mainImageAppList) {
        this.id = id;
        this.captionTitle = captionTitle;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.link = link;
        this.linkDestination = linkDestination;
        this.mainText = mainText;
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.videoThumbnailUrl = videoThumbnailUrl;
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
