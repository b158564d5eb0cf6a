/*
 * Holds one content record as a mutable bean with creation and update timestamps, a deletion flag,
 * a language code, caption, thumbnail, link and destination code, body text, video fields,
 * push-notification and popup flags, a display window and publish time kept as strings, and a list
 * of MainImage entries. There are two ways to build one. You can start from the empty constructor
 * and fill it through setters, or use the long constructor and then set the bookkeeping fields
 * through their setters. No method checks or converts a value, so each getter returns what was
 * last stored.
 */
package com.melvovio.kaigaidpoint.data.model.firestore;

import java.util.Date;
import java.util.List;

// Firestoreのデータを取得する時のModel。プロパティはsnake_caseでは無くcamelCase
public class Top {

    /**
     * createdAt, deleted, language and updatedAt are not parameters of the long constructor. They
     * keep null or false until their setters run.
     */
    private Date createdAt;
    private boolean deleted;// NOTE:削除フラッグ
    /**
     * Boxed Integer, so a record with no language stored reads as null rather than 0. Unboxing
     * that null into an int throws NullPointerException.
     */
    private Integer language;
    private Date updatedAt;
    private String id;
    private String captionTitle;
    private String thumbnailImageUrl;
    private String link;
    /**
     * Also boxed. Comparing it with an int literal using == unboxes it and throws on null.
     */
    private Integer linkDestination;
    private String mainText;
    private String videoId;
    private String videoTitle;
    private String videoThumbnailUrl;
    private boolean isPushNotificationLink;
    private boolean isPopup;
    /**
     * The window and publish time stay as unparsed text, unlike createdAt and updatedAt which are
     * Date. This class never parses them.
     */
    private String startDate;
    private String endDate;
    private String publishedAt;

    /**
     * The constructor and setter both store the caller's list reference, so both sides share one
     * list. A null argument is kept as null.
     */
    private List<MainImage> mainImageList;


    /**
     * Every field starts at its Java default: null for references and false for booleans. So
     * getMainImageList returns null here, not an empty list.
     */
    public Top() {

    }

    /**
     * Takes the fifteen display fields from id onward. The two booleans sit between
     * videoThumbnailUrl and startDate, and swapping them still compiles because both are boolean.
     */
    public Top(String id, String captionTitle, String thumbnailImageUrl, String link, Integer linkDestination, String mainText, String videoId, String videoTitle, String videoThumbnailUrl, boolean isPushNotificationLink, boolean isPopup, String startDate, String endDate, String publishedAt, List<MainImage> mainImageList) {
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

    /**
     * Named getIs/setIs, so JavaBeans introspection sees a property called isPushNotificationLink,
     * matching the field. An isX() getter would expose it as pushNotificationLink instead.
     */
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

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
