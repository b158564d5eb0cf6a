/*
 * Parses a push message Intent's extras into typed fields (message id, popup title, icon URL, send
 * time and the content fields) and keeps the original Bundle for Article. createNotification is
 * the public way in; it returns null unless parsing succeeds and a popup title is present.
 * getFetchUrl tells PushManager.fetchArticle whether the content must be downloaded. The class is
 * Parcelable, writing the Bundle and every field in a fixed order that the Parcel constructor
 * mirrors.
 */
package com.zalrotix.api.pushlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrotix.api.internal.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ジオプッシュに関する情報を格納します。
 */
public class PushNotification implements Parcelable {

    private Bundle extras;
    private long messageId;
    private String popupMessage;
    private String iconUrl;
    private long sendTime;
    private String title;
    private String contentType;
    private String content;
    private String contentUrl;
    private String url;

    PushNotification(Intent intent) {
        Bundle extras = intent.getExtras();
        // An Intent without extras is rejected, and createNotification turns that exception into a
        // null result.
        if (extras == null) {
            throw new IllegalArgumentException("extras is null.");
        }
        this.extras = extras;

        // message_idが数値の場合と文字列の場合がある
        messageId = extras.getLong("message_id");
        // Bundle.getLong gives 0 when the key is missing or holds a String, so a string id such as
        // "42" falls through to parsing and becomes 42. A missing or non-numeric value leaves the
        // id at 0.
        if (messageId == 0) {
            try {
                messageId = Long.parseLong(extras.getString("message_id"));
            } catch (Exception e) {
                // do nothing
            }
        }

        popupMessage = extras.getString("popup_title");
        iconUrl = extras.getString("icon_url");

        // send_time is parsed with the shared TimeFormatter format. When it is absent or does not
        // parse, the long under google.sent_time is used instead, or 0 (the epoch) if that is
        // absent too.
        String sentTime = extras.getString("send_time");
        SimpleDateFormat format = TimeFormatter.getDateFormat();
        try {
            sendTime = format.parse(sentTime).getTime();
        } catch (Exception e) {
            sendTime = extras.getLong("google.sent_time");
        }

        title = extras.getString("title");
        contentType = extras.getString("content_type");
        content = extras.getString("content");
        contentUrl = extras.getString("content_url");
        url = extras.getString("url");
    }

    public static PushNotification createNotification(Intent intent) {
        PushNotification notification = null;
        try {
            notification = new PushNotification(intent);
        } catch (Exception e) {
        }

        // ポップアップメッセージを持たない通知の場合はnullを返す
        if (notification == null || notification.getPopupMessage() != null) {
            return notification;
        } else {
            return null;
        }
    }

    Bundle getExtras() {
        return extras;
    }

    /**
     * コンテンツ本体がなくcontent_urlがある場合に、その値を返します。
     *
     * @see PushManager#fetchArticle(PushNotification)
     *
     * @return content_urlの値（contentが存在する場合、またはcontent_urlが存在しない場合はnull）
     */
    String getFetchUrl() {
        // Returns content_url only when the inline content is null. For example, null content with
        // content_url set gives the URL, while any non-null content, even empty, gives null.
        if (content == null && contentUrl != null) {
            return contentUrl;
        } else {
            return null;
        }
    }

    /**
     * 通知のメッセージIDを返します。
     *
     * @return メッセージID
     */
    public long getMessageId() {
        return messageId;
    }

    /**
     * 通知のポップアップメッセージを返します。
     *
     * @return ポップアップメッセージ
     */
    public String getPopupMessage() {
        return popupMessage;
    }

    /**
     * 通知のアイコンURLを返します。
     *
     * @return アイコンURL
     */
    public String getIconURL() {
        return iconUrl;
    }

    /**
     * 通知の送信日時を返します。
     *
     * @return 送信日時
     */
    public Date getSendTime() {
        // Builds a new Date from the stored milliseconds on every call, so callers cannot change
        // the stored time.
        return new Date(sendTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor below; a field added on one
        // side only shifts every field read after it.
        dest.writeBundle(this.extras);
        dest.writeLong(this.messageId);
        dest.writeString(this.popupMessage);
        dest.writeString(this.iconUrl);
        dest.writeLong(this.sendTime);
        dest.writeString(this.title);
        dest.writeString(this.contentType);
        dest.writeString(this.content);
        dest.writeString(this.contentUrl);
        dest.writeString(this.url);
    }

    protected PushNotification(Parcel in) {
        this.extras = in.readBundle();
        this.messageId = in.readLong();
        this.popupMessage = in.readString();
        this.iconUrl = in.readString();
        this.sendTime = in.readLong();
        this.title = in.readString();
        this.contentType = in.readString();
        this.content = in.readString();
        this.contentUrl = in.readString();
        this.url = in.readString();
    }

    public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel source) {
            return new PushNotification(source);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };
}
