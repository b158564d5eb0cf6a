/*
 * Carries one game item: caption, thumbnail URL, link, start and end days, a publish time, a
 * language, a last-update time and a deleted flag. Unlike the other item models here, it has no
 * link destination code. It is a mutable bean with no checks, so each getter returns whatever was
 * last set, null included.
 */
package com.melvovio.kaigaidpoint.data.model.firestore;

import java.util.Date;

/**
 * Firestore document model: Firestore maps a document through the no-argument constructor and the
 * setters (language, updatedAt and deleted come only that way); the stored JSON is read back through
 * the other constructor. Dates other than updatedAt stay text.
 */
public class Game {
    private String id;
    private String captionTitle;
    private String thumbnailImageUrl;
    private String link;
    private String startDate;
    private String endDate;
    private Integer language;
    private String publishedAt;
    /**
     * This is a Date rather than text, so Firestore can fill it from a timestamp field. Until
     * setUpdatedAt runs, it is null.
     */
    private Date updatedAt;
    /**
     * Starts false, and the seven-argument constructor leaves it false.
     */
    private boolean deleted;

    public Game() {
        // Empty constructor
    }

    /**
     * Assigns the seven values to the same-named fields; language and updatedAt stay null and
     * deleted stays false.
     */
    public Game(String id, String captionTitle, String thumbnailImageUrl, String link, String startDate, String endDate, String publishedAt) {
        this.id = id;
        this.captionTitle = captionTitle;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.link = link;
        this.startDate = startDate;
        this.endDate = endDate;
        this.publishedAt = publishedAt;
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

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
