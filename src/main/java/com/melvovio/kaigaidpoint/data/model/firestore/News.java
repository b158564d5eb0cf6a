/*
 * Carries one news item. It holds caption title and text, a thumbnail, a link with a numeric
 * destination code, a main text, an optional video (id, title, thumbnail), start and end days, a
 * new-item flag, a publish time, a list of MainImage entries, and language, update time and
 * deleted state. It is a mutable bean with no checks, so each getter returns exactly what was last
 * set, null included.
 */
package com.melvovio.kaigaidpoint.data.model.firestore;

import java.util.Date;
import java.util.List;

/**
 * Firestore document model: Firestore maps a document through the no-argument constructor and the
 * setters (language, updatedAt and deleted come only that way); the stored JSON is read back through
 * the other constructor. Dates other than updatedAt stay text.
 */
public class News {
    private String id;
    private String captionTitle;
    private String captionText;
    private String thumbnailImageUrl;
    private String link;
    /**
     * This is a primitive, so a document without this field reads as 0 rather than null.
     */
    private int linkDestination;
    private String mainText;
    private String videoId;
    private String videoTitle;
    private String videoThumbnailUrl;
    private String startDate;
    private String endDate;
    /**
     * The accessors are getIsNew and setIsNew, so Firestore's accessor-name mapping sees a
     * property named "isNew". This is a primitive, so a missing field leaves it false.
     */
    private boolean isNew;
    private Integer language;
    private String publishedAt;
    /**
     * This is a Date rather than text, so Firestore can fill it from a timestamp field; the
     * fifteen-argument constructor leaves it null.
     */
    private Date updatedAt;
    /**
     * The list reference is stored as passed, with no copy, so later changes to the caller's list
     * show here. It is null when neither the constructor nor the setter supplied one.
     */
    private List<MainImage> mainImageList;
    private boolean deleted;

    public News() {
        // Empty constructor
    }

    /**
     * Takes fifteen values in field order and assigns each one directly, so null arguments pass
     * through unchanged.
     */
    public News(String id, String captionTitle, String captionText, String thumbnailImageUrl, String link,
                int linkDestination, String mainText, String videoId, String videoTitle, String videoThumbnailUrl,
                String startDate, String endDate, boolean isNew, String publishedAt, List<MainImage> mainImageList) {
        this.id = id;
        this.captionTitle = captionTitle;
        this.captionText = captionText;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.link = link;
        this.linkDestination = linkDestination;
        this.mainText = mainText;
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.videoThumbnailUrl = videoThumbnailUrl;
        this.startDate = startDate;
        this.endDate = endDate;
        this.isNew = isNew;
        this.publishedAt = publishedAt;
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

    public String getCaptionText() {
        return captionText;
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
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

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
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

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
