/*
 * Wraps a push notification's content: title, content type, body, content URL, link URL and three
 * opened flags. One constructor copies these fields from a PushNotification's extras. The other
 * takes a JSON message, reads the same fields plus the flags, and packs them into a new Intent so
 * that a matching PushNotification can be built from it. PushManager.fetchArticle may then replace
 * the body with downloaded text through setContent and populateFromJson. The object is Parcelable:
 * it writes the notification first and then its own fields in a fixed order.
 */
package com.zalrotix.api.pushlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

/**
 * ジオプッシュのコンテンツに関する情報を格納します。
 */
public class Article implements Parcelable {

    private PushNotification notification;
    private String title;
    private String contentType;
    private String content;
    private String contentUrl;
    private String url;

    private boolean openedNotification;
    private boolean openedArticle;
    private boolean openedUrl;

    /**
     * Copies the content fields straight from the notification's extras; any absent key becomes
     * null, and all opened flags start false.
     */
    Article(PushNotification notification) {
        this.notification = notification;

        Bundle extras = notification.getExtras();
        this.title = extras.getString("title");
        this.contentType = extras.getString("content_type");
        this.content = extras.getString("content");
        this.contentUrl = extras.getString("content_url");
        this.url = extras.getString("url");

        openedNotification = false;
        openedArticle = false;
        openedUrl = false;
    }

    /**
     * The opened flags come from the message and default to false when absent or not boolean.
     * content_type uses optString, so an absent value becomes an empty string rather than null.
     */
    Article(JSONObject message) {
        this.title = optNullableString(message, "title");
        this.contentType = message.optString("content_type");
        this.content = optNullableString(message, "content");
        this.contentUrl = optNullableString(message, "content_url");
        this.url = optNullableString(message, "url");

        this.openedNotification = message.optBoolean("open_notification", false);
        this.openedArticle = message.optBoolean("open_article", false);
        this.openedUrl = message.optBoolean("open_url", false);

        // Rebuilds the extras layout that PushNotification reads. message_id is stored as a long
        // so it takes that constructor's getLong path directly, and send_time goes through its
        // date parsing.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content_type", contentType);
        bundle.putString("content", content);
        bundle.putString("content_url", contentUrl);
        bundle.putString("url", url);
        bundle.putLong("message_id", message.optLong("message_id"));
        bundle.putString("popup_title", message.optString("popup_title"));
        bundle.putString("icon_url", message.optString("icon_url"));
        try {
            bundle.putString("send_time", message.optString("send_time"));
        } catch (Exception ignore) {}

        Intent intent = new Intent();
        intent.putExtras(bundle);

        this.notification = new PushNotification(intent);
    }

    /**
     * isNull is true both for an absent key and for JSON null, so either case yields null instead
     * of optString's non-null fallback.
     */
    private String optNullableString(JSONObject message, String name) {
        if (message.isNull(name)) {
            return null;
        } else {
            return message.optString(name);
        }
    }

    void setContent(String content) {
        this.content = content;
    }

    /**
     * Overwrites title, contentType, content and url with the JSON values, and an absent key gives
     * an empty string; contentUrl and the opened flags keep their values.
     */
    void populateFromJson(JSONObject message) {
        this.title = message.optString("title");
        this.contentType = message.optString("content_type");
        this.content = message.optString("content");
        this.url = message.optString("url");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    public PushNotification getNotification() {
        return notification;
    }

    /**
     * 送信日時を返します。
     *
     * @see PushNotification#getSendTime()
     *
     * @return 送信日時
     */
    public Date getSendTime() {
        // Delegates to the wrapped notification, so the date is whatever PushNotification parsed
        // from send_time or its fallback.
        return notification.getSendTime();
    }

    public boolean isOpenedNotification() {
        return openedNotification;
    }

    public boolean isOpenedArticle() {
        return openedArticle;
    }

    public boolean isOpenedUrl() {
        return openedUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this exact order: notification, title, url, content,
        // contentUrl, contentType, then three flag bytes. Reordering one side without the other
        // corrupts every later field.
        dest.writeParcelable(this.notification, flags);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.content);
        dest.writeString(this.contentUrl);
        dest.writeString(this.contentType);
        dest.writeByte(openedNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(openedArticle ? (byte) 1 : (byte) 0);
        dest.writeByte(openedUrl ? (byte) 1 : (byte) 0);
    }

    protected Article(Parcel in) {
        this.notification = in.readParcelable(
            PushNotification.class.getClassLoader());
        this.title = in.readString();
        this.url = in.readString();
        this.content = in.readString();
        this.contentUrl = in.readString();
        this.contentType = in.readString();
        this.openedNotification = in.readByte() != 0;
        this.openedArticle = in.readByte() != 0;
        this.openedUrl = in.readByte() != 0;
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
