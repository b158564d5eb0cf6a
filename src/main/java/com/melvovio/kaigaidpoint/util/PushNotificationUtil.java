package com.melvovio.kaigaidpoint.util;

import android.os.Bundle;

import java.util.Set;

public class PushNotificationUtil {

    private PushNotificationUtil() {
    }

    /**
     * プッシュ通知のIntentから起動によるActivity起動か判定する
     * @param bundle プッシュ通知の遷移Intentに含まれるBundle
     * @return true: プッシュ通知のIntentから起動によるActivity起動の場合
     */
    public static Boolean hasPushNotificationLaunchFlag(Bundle bundle) {
        // getString yields null when the key is missing or holds a non-String value, so both read
        // as not launched from a notification.
        String launchFlagValue = bundle.getString("launchApp");
        if (launchFlagValue == null) {
            return false;
        }
        // Only the exact text "2" counts as a notification launch; any other value returns false.
        return launchFlagValue.equals("2");
    }

    /**
     * プッシュ通知されたデータがサービス上のどの画面に遷移するか判定する
     * サービスへの遷移プッシュ通知の場合は、判定処理できない
     * 必須キーでチェックする
     * @param bundle  プッシュ通知されたデータ
     * @return true: サービスへの遷移プッシュ通知の場合
     */
    public static Boolean isServicePushNotification(Bundle bundle) {
        // Extraのキーデータを取り出す
        Set<String> keys = bundle.keySet();
        return isServicePushNotification(keys);
    }

    /**
     * プッシュ通知されたデータがサービス上のどの画面に遷移するか判定する
     * サービスへの遷移プッシュ通知の場合は、判定処理できない
     * 必須キーでチェックする
     * @param keys  プッシュ通知されたデータのキー群
     * @return true: サービスへの遷移プッシュ通知の場合
     */
    public static Boolean isServicePushNotification(Set<String> keys) {
        // ウェブサイト遷移
        if (keys.contains("transition") && keys.contains("url")) {
            // Only key presence is checked here and below; the values are never read.
            return true;
        }

        // アプリコンテンツへの遷移
        return keys.contains("transition")
                && keys.contains("classification") && keys.contains("id");
    }

    /**
     * ロケーションプッシュ通知からの起動状態で起動されたのかを判定する
     * dataに "location_push_notification" が含まれているか判定する
     * @param bundle  bundle
     * @return true: ロケーションプッシュ通知の条件に一致した場合
     */
    public static Boolean hasLaunchedWithLocationPushNotification(Bundle bundle) {
        // Extraのキーデータを取り出す
        Set<String> keys = bundle.keySet();
        // Both the launch flag and the location key must be present; the location key's value is
        // ignored.
        return hasPushNotificationLaunchFlag(bundle)
                && keys.contains("location_push_notification");
    }
}
