/*
 * Holds the fields of one banner record as a mutable bean. A public no-argument constructor and a
 * getter and setter for each field let a reflection-based mapper fill it, and the second
 * constructor sets the content fields directly. Start, end and publish dates are kept as strings,
 * while createdAt and updatedAt are Date values.
 */
package com.melvovio.kaigaidpoint.data.model.firestore;

import java.util.Date;
import java.util.List;

public class Banner {
    private String id;
    private String captionTitle;
    private String thumbnailImageUrl;
    private String link;
    /**
     * Stored as a primitive int while its accessors use Integer, so setLinkDestination(null)
     * throws NullPointerException on unboxing.
     */
    private int linkDestination;
    private String mainText;
    private String videoId;
    private String videoTitle;
    private String videoThumbnailUrl;
    /**
     * The accessors for this field and isPopup are named getIsPushNotificationLink and getIsPopup,
     * so bean mappers see the properties as isPushNotificationLink and isPopup.
     */
    private boolean isPushNotificationLink;
    private boolean isPopup;
    private String startDate;
    private String endDate;
    /**
     * Boxed, so it stays null until it is set; the full constructor does not take it.
     */
    private Integer language;
    private String publishedAt;
    private Date createdAt;
    private Date updatedAt;
    private List<MainImage> mainImageList;
    private boolean deleted;

    /**
     * Leaves every field at its default: null references, 0 for linkDestination and false for the
     * flags.
     */
    public Banner() {
        // Empty constructor
    }

    /**
     * Does not set language, createdAt, updatedAt or deleted, which keep null or false after this
     * call.
     */
    public Banner(String id, String captionTitle, String thumbnailImageUrl, String link, int linkDestination,
                  String mainText, String videoId, String videoTitle, String videoThumbnailUrl, boolean isPushNotificationLink,
                  boolean isPopup, String startDate, String endDate, String publishedAt, List<MainImage> mainImageList) {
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
        // The list is stored by reference, so later changes made through the caller's list show up
        // in getMainImageList.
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

    /**
     * Boxes the stored int, so the result is never null and an unset banner reads 0.
     */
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

    public boolean getIsPushNotificationLink() {
        return isPushNotificationLink;
    }

    public void setIsPushNotificationLink(boolean pushNotificationLink) {
        isPushNotificationLink = pushNotificationLink;
    }

    public boolean getIsPopup() {
        return isPopup;
    }

    public void setIsPopup(boolean popup) {
        isPopup = popup;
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
