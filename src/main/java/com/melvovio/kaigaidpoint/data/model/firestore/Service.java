/*
 * Holds one service record as a mutable bean with the same content fields as a banner but without
 * the push-link and popup flags. The no-argument constructor and the getter and setter for each
 * field let a reflection-based mapper fill it. The full constructor sets the content fields
 * directly.
 */
package com.melvovio.kaigaidpoint.data.model.firestore;

import java.util.Date;
import java.util.List;

public class Service {
    private String id;
    private String captionTitle;
    private String thumbnailImageUrl;
    private String link;
    /**
     * Stored and exposed as int throughout, so a missing value reads as 0.
     */
    private int linkDestination;
    private String mainText;
    private String videoId;
    private String videoTitle;
    private String videoThumbnailUrl;
    /**
     * Start and end dates are plain strings with no parsing or range check here, so an end before
     * the start is accepted.
     */
    private String startDate;
    private String endDate;
    /**
     * A primitive int, unlike Banner's Integer, so an unset language reads 0 rather than null and
     * setLanguage cannot take null.
     */
    private int language;
    private String publishedAt;
    private Date createdAt;
    private Date updatedAt;
    private List<MainImage> mainImageList;
    private boolean deleted;

    /**
     * Fields start at their defaults: null references, 0 for linkDestination and language, and
     * false for deleted.
     */
    public Service() {
        // Empty constructor
    }

    /**
     * Leaves language, createdAt, updatedAt and deleted at their defaults.
     */
    public Service(String id, String captionTitle, String thumbnailImageUrl, String link, int linkDestination,
                   String mainText, String videoId, String videoTitle, String videoThumbnailUrl, String startDate,
                   String endDate, String publishedAt, List<MainImage> mainImageList) {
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
        // The list is stored by reference, so the caller's later changes to it show up in
        // getMainImageList.
        this.mainImageList = mainImageList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getLinkDestination() {
        return linkDestination;
    }

    public void setLinkDestination(int linkDestination) {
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

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<MainImage> getMainImageList() {
        return mainImageList;
    }

    public void setMainImageList(List<MainImage> mainImageList) {
        this.mainImageList = mainImageList;
    }

    /**
     * Named getDeleted rather than isDeleted; bean mappers still see the property as deleted.
     */
    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
