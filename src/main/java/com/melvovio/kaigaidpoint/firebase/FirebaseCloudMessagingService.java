/*
 * Receives FCM messages and turns them into a system notification, but only while the user's push
 * preference is on. A message with no notification payload is passed to AplFenceManager as a
 * geofence message when the location permission check passes, and the resulting notice is shown on
 * success. A message with a notification payload becomes a service or default PushNotification,
 * depending on its data keys. Both paths meet in showNotification, which builds a PendingIntent to
 * SplashActivity carrying the notice's bundle, picks the notice's channel or the default one,
 * creates that channel and posts the notification. A refreshed token is registered with
 * AplFenceManager only when the app location permission is granted.
 */
package com.melvovio.kaigaidpoint.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.data.model.pushnotification.PushNotification;
import com.melvovio.kaigaidpoint.data.model.pushnotification.PushNotificationChannel;
import com.melvovio.kaigaidpoint.data.model.pushnotification.PushNotificationDefault;
import com.melvovio.kaigaidpoint.data.model.pushnotification.service.PushNotificationService;
import com.melvovio.kaigaidpoint.location.LocationManager;
import com.melvovio.kaigaidpoint.log.DcmLog;
import com.melvovio.kaigaidpoint.ui.SplashActivity;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.PushNotificationUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Firebase Cloud Messaging Service
 * プッシュ通知
 */
public class FirebaseCloudMessagingService extends FirebaseMessagingService {
    private static final String TAG = FirebaseCloudMessagingService.class.getSimpleName();
    /**
     * Fixed request code, so every notification built here targets the same PendingIntent, because
     * the component is also the same.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Fixed ID with no tag: each notify call replaces the notification already shown instead of
     * stacking, so only the latest notice is visible.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * サービス管理プッシュ通知受信時の処理
     * @param remoteMessage 受信したメッセージ
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        DcmLog.debug(TAG, "onMessageReceived");

        // 親設定のPush通知設定かどうかで処理
        boolean pushNotification = PreferencesUtil.getPushNotification(getApplicationContext());
        // With the preference off, the message is dropped before any parsing, geofence messages
        // included.
        if (!pushNotification) {
            DcmLog.debug(TAG, "Push通知を破棄");
            return;
        }
        // メッセージ処理
        Map<String, String> data = remoteMessage.getData();
        // A null notification marks a data-only message, which is handled as a geofence; otherwise
        // the message is a visible push.
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Push通知かジオフェンスかの判別
        if (notification == null) {
            // 位置情報の権限チェック
            if (LocationManager.checkPermission(this)) {
                // ジオフェンス通知
                AplFenceManager.parseRemoteMessage(remoteMessage).addOnSuccessListener(notice -> {
                    // Reached only when location permission was granted and the article was
                    // fetched; otherwise a geofence message is ignored.
                    showNotification(notice);
                });
            }
        } else {
            // プッシュ通知
            PushNotification notice;
            // Service notices are told apart by data keys alone; Map.get yields null for any of
            // the five keys below that the payload lacks.
            Set<String> keys = data.keySet();
            if (PushNotificationUtil.isServicePushNotification(keys)) {
                notice = new PushNotificationService(notification.getTitle(), notification.getBody(), data.get("transition"), data.get("classification"), data.get("url"), data.get("id"));
            } else {
                // Any other payload keeps only its title and body; its data entries are ignored.
                notice = new PushNotificationDefault(notification.getTitle(), notification.getBody());
            }
            showNotification(notice);
        }
    }

    /**
     * upload token
     * @param token token
     */
    @Override
    public void onNewToken(String token) {
        DcmLog.debug(TAG, "Refreshed token: " + token);
        // Without the app location permission the refreshed token is only logged, not registered.
        if (LocationManager.checkAppPermission(getApplicationContext())) {
            AplFenceManager.registerFcmToken(token);
        }
    }

    /**
     * プッシュ通知表示
     * @param pushNotification PushNitificationインスタンス
     */
    private void showNotification (PushNotification pushNotification) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("launchApp", "2");
        // putExtras runs after launchApp is set, so a same-named key in the notice's bundle would
        // override it; these extras reach SplashActivity when the notification is tapped.
        intent.putExtras(pushNotification.bundle());
        // FLAG_IMMUTABLE is required when targeting Android 12 and later; FLAG_ONE_SHOT lets the
        // intent fire only once; FLAG_UPDATE_CURRENT gives an untapped one this notice's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, REQUEST_CODE, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // getChannel may return null; then the default channel ID from resources is used, and
        // makeChannel gets the name FcmDefaultChannel and IMPORTANCE_DEFAULT.
        PushNotificationChannel pushNotificationChannel = pushNotification.getChannel(getApplicationContext());
        String defaultChannelId = pushNotificationChannel == null ? getString(R.string.default_notification_channel_id) : pushNotificationChannel.getId();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android 8 and later the channel importance decides how the notification alerts, and
        // setPriority matters only on older releases; setAutoCancel removes the notification once
        // it is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, defaultChannelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(this, R.color.docomo_red))
                        .setContentTitle(pushNotification.getTitle())
                        .setContentText(pushNotification.getContent())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(pushNotification.getPriority());

        // The channel is created before notify because a notification posted to a missing channel
        // is dropped on Android 8 and later; creating an existing ID again keeps its importance,
        // so a changed importance from getChannel does not reach a channel that already exists.
        makeChannel(defaultChannelId, pushNotificationChannel == null ? "FcmDefaultChannel" : pushNotificationChannel.getName(), pushNotificationChannel == null ? NotificationManager.IMPORTANCE_DEFAULT : pushNotificationChannel.getImportance());

        // If the manager is null, nothing is posted.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * チャンネル生成
     * @param channelId チャンネルID
     * @param channelName チャンネル名
     * @param importance 優先度
     */
    private void makeChannel(String channelId, @Nonnull String channelName, int importance) {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        NotificationChannel channel = new NotificationChannel(channelId,
                channelName, importance);
        // Lights and vibration take effect only when the channel is first created; for an existing
        // channel the system keeps its stored settings.
        channel.enableLights(true);
        channel.enableVibration(true);
        notificationManager.createNotificationChannel(channel);
    }
}
