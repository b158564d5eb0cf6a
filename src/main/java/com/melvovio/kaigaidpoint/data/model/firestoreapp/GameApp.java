/*
 * Value holder for one entry with id, caption, thumbnail and link, plus a display window and
 * publish time kept as strings. Unlike the banner models, it carries no link destination code.
 */
package com.melvovio.kaigaidpoint.data.model.firestoreapp;

// Firestoreのデータを取得する時のModel。プロパティはsnake_caseでは無くcamelCase
// NOTE: setterを持たないので、値はコンストラクタでセットする。
public class GameApp {
    private String id;
    private String captionTitle;
    private String thumbnailImageUrl;
    private String link;
    private String startDate;
    private String endDate;
    private String publishedAt;

    /**
     * Leaves every field null.
     */
    public GameApp() {

    }

    /**
     * All seven parameters are String, so the compiler cannot catch a swapped pair such as
     * startDate and endDate. Keep the argument order matching the field names.
     */
    public GameApp(String id, String captionTitle, String thumbnailImageUrl, String link, String startDate, String endDate, String publishedAt) {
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

    public String getCaptionTitle() {
        return captionTitle;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getLink() {
        return link;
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
}
