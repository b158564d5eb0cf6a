/*
 * Value holder for one entry with id, caption, thumbnail, link and destination code, plus a
 * display window and publish time kept as strings. Values come only from the full constructor, and
 * the empty constructor leaves every field null.
 */
package com.melvovio.kaigaidpoint.data.model.firestoreapp;

// Firestoreのデータを取得する時のModel。プロパティはsnake_caseでは無くcamelCase
// NOTE: setterを持たないので、値はコンストラクタでセットする。
public class AppInBannerApp {
    private String id;
    private String captionTitle;
    private String thumbnailImageUrl;
    private String link;
    private Integer linkDestination;
    private String startDate;
    private String endDate;
    private String publishedAt;

    public AppInBannerApp() {

    }

    /**
     * Stores each argument unchanged. linkDestination is an Integer, so a null passes through and
     * getLinkDestination returns null.
     */
    public AppInBannerApp(String id, String captionTitle, String thumbnailImageUrl, String link, Integer linkDestination, String startDate, String endDate, String publishedAt) {
        this.id = id;
        this.captionTitle = captionTitle;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.link = link;
        this.linkDestination = linkDestination;
        this.startDate = startDate;
        this.endDate = endDate;
        this.publishedAt = publishedAt;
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

    /**
     * Returned as stored text, and nothing here parses or compares the dates.
     */
    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPublishedAt() {
        return publishedAt;
    }
}
