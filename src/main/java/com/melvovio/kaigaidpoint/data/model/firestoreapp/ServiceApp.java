/*
 * Mostly mutable holder for one service record with caption, thumbnail, link and destination code,
 * body text, video fields, a display window and publish time as strings, and a MainImageApp list.
 * It is built empty or through the full constructor. After that, every field except id and
 * mainImageAppList can be replaced through a setter. No constructor or setter checks or converts
 * its input.
 */
package com.melvovio.kaigaidpoint.data.model.firestoreapp;

import java.util.List;

// Firestoreのデータを取得する時のModel。プロパティはsnake_caseでは無くcamelCase
public class ServiceApp {

    /**
     * There is no setter for id, so only the full constructor can set it, and it stays null after
     * the empty one.
     */
    private String id;
    private String captionTitle;
    private String thumbnailImageUrl;
    private String link;
    /**
     * Boxed, so null is a legal stored value and must be checked before unboxing.
     */
    private Integer linkDestination;
    private String mainText;
    private String videoId;
    private String videoTitle;
    private String videoThumbnailUrl;
    /**
     * The dates stay as text, and setStartDate, setEndDate and setPublishedAt store any string
     * unchecked.
     */
    private String startDate;
    private String endDate;
    private String publishedAt;

    /**
     * Like id, this list has no setter. Only the full constructor sets it, and it does so by
     * reference.
     */
    private List<MainImageApp> mainImageAppList;

    /**
     * Every field begins null. No method here can later set id or the list, so both stay null on
     * an object made this way.
     */
    public ServiceApp() {

    }

    /**
     * Parameter order follows field order. Eleven of the thirteen parameters are String, so
     * transposed arguments still compile.
     */
    public ServiceApp(String id, String captionTitle, String thumbnailImageUrl, String link, Integer linkDestination, String mainText, String videoId, String videoTitle, String videoThumbnailUrl, String startDate, String endDate, String publishedAt, List<MainImageApp> mainImageAppList) {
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

    public void setCaptionTitle(String captionTitle) {
        this.captionTitle = captionTitle;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Integer getLinkDestination() {
        return linkDestination;
    }

    public void setLinkDestination(Integer linkDestination) {
        this.linkDestination = linkDestination;
    }

    public String getMainText() {
        return mainText;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoThumbnailUrl() {
        return videoThumbnailUrl;
    }

    public void setVideoThumbnailUrl(String videoThumbnailUrl) {
        this.videoThumbnailUrl = videoThumbnailUrl;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public List<MainImageApp> getMainImageAppList() {
        return mainImageAppList;
    }
}
