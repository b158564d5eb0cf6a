/*
 * Builds one news record from raw values, turning its start, end and publish strings into Date
 * objects through three separate DateUtil calls. There is no empty constructor, so the long
 * constructor is the only way to create one. The original date text is not kept, so callers get
 * back only the parsed results.
 */
package com.melvovio.kaigaidpoint.data.model.firestoreapp;

import com.melvovio.kaigaidpoint.util.DateUtil;

import java.util.Date;
import java.util.List;

// Firestoreのデータを取得する時のModel。プロパティはsnake_caseでは無くcamelCase
// NOTE: フィールドは全てfinalで、値はコンストラクタでセットする。日付は文字列からDateに変換して保持する。
public class NewsApp {

    // Firebase Firestore
    private final String id;
    private final String captionTitle;
    private final String captionText;
    private final String thumbnailImageUrl;
    private final String link;
    /**
     * Primitive int, so a caller holding a null Integer gets a NullPointerException when it is
     * unboxed for the constructor call.
     */
    private final int linkDestination;
    private final String mainText;
    private final String videoId;
    private final String videoTitle;
    private final String videoThumbnailUrl;
    private final Date startDate;
    private final Date endDate;
    private final boolean isNew;
    private final Date publishedAt;

    /**
     * final fixes only the reference. The list passed in is stored as it is, so changes made
     * through it stay visible.
     */
    private final List<MainImageApp> mainImageAppList;

    public NewsApp(String id, String captionTitle, String captionText, String thumbnailImageUrl, String link, int linkDestination, String mainText, String videoId, String videoTitle, String videoThumbnailUrl, String startDate, String endDate, boolean isNew, String publishedAt, List<MainImageApp> mainImageAppList) {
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
        // Start and end go through different parsers, and publishedAt through a third. Whatever
        // each one returns goes into a final field and cannot be replaced later.
        this.startDate = DateUtil.parseStartDate(startDate);
        this.endDate = DateUtil.parseEndDate(endDate);
        this.isNew = isNew;
        this.publishedAt = DateUtil.parseDateTime(publishedAt);
        this.mainImageAppList = mainImageAppList;
    }

    public String getId() {
        return id;
    }

    public String getCaptionTitle() {
        return captionTitle;
    }

    public String getCaptionText() {
        return captionText;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getLink() {
        return link;
    }

    public int getLinkDestination() {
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

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Named getNew, so JavaBeans introspection reports this flag as a property called new rather
     * than isNew.
     */
    public boolean getNew() {
        return isNew;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }

    public List<MainImageApp> getMainImageAppList() {
        return mainImageAppList;
    }
}
