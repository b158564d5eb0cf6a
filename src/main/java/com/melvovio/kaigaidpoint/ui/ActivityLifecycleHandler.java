/*
 * Decides when the app's own screens are in front and reacts to system settings changing while the
 * app was away. Only BaseAppCompatActivity subclasses are counted: each start adds one, each stop
 * removes one, and when the count falls to zero AplFenceManager is told the app is in the
 * background. Each resume of such a screen sets the foreground flag and tells AplFenceManager it
 * is in the foreground, and each pause clears the flag. On every start, any activity is checked
 * against the stored language, and on every resume, the notification and location states are
 * compared with their saved values, logged and saved when they differ.
 */
package com.melvovio.kaigaidpoint.ui;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.location.LocationManager;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.util.List;
import java.util.Locale;

/**
 * アプリのフォアグラウンドの確認を行う
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * True only between the resume and the pause of a counted screen, so it reads false while one
     * screen hands over to another; isForeground() exposes it.
     */
    private boolean isForeground = false;
    /**
     * Started but not yet stopped BaseAppCompatActivity screens; other activities never change it.
     * Example: A starts (1), B starts (2), A stops (1), so no background notice is sent.
     */
    private int mActivityCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof BaseAppCompatActivity) {
            mActivityCount++;
        }
        Constants.LANGUAGE language_system = Constants.LANGUAGE.languageOf(Locale.getDefault().toLanguageTag());
        Constants.LANGUAGE language_self = PreferencesUtil.getLanguage(activity);
        // Checked for every activity, not only counted ones. On a mismatch the task is cleared and
        // rebuilt from SplashActivity; the stored language is not changed here.
        if (language_system != language_self) {
            Intent loadingIntent = new Intent(activity, SplashActivity.class);
            loadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(loadingIntent);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // プッシュ通知オンオフ
        sendPushNotificationEvent(activity);
        // 位置情報の許可不許可
        handleLocationPermissionChange(activity);
        //下記条件：アプリ前面を判断し、apl-fence に前面を通知する
        if (activity instanceof BaseAppCompatActivity) {
            // The count follows start and stop, so it stays above zero between two counted screens
            // because the incoming start runs before the outgoing stop.
            isForeground = true;
            // Called on every resume of a counted screen, not only the first, so AplFenceManager
            // may receive repeated foreground notices.
            AplFenceManager.getInstance().notifyInForeground(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof BaseAppCompatActivity) {
            isForeground = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof BaseAppCompatActivity) {
            mActivityCount--;
            // Zero means the last counted screen has stopped. Example: with one screen shown, its
            // stop takes the count from 1 to 0 and the background notice is sent.
            if (mActivityCount == 0) {
                AplFenceManager.getInstance().notifyInBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public boolean isForeground() {
        return isForeground;
    }

    /**
     * Logs and saves only when the OS state differs from the saved one, so each on/off transition
     * produces a single event.
     */
    private void sendPushNotificationEvent(Activity activity) {
        final boolean isPushNotificationEnabled = areNotificationsEnabled(activity);
        final boolean current = PreferencesUtil.getIsPushNotificationEnabled(activity);
        if (isPushNotificationEnabled != current) {
            final String eventName = isPushNotificationEnabled ? "push_os_setting_on" : "push_os_setting_off";
            FirebaseManager.getInstance().logEvent(eventName, null);
            PreferencesUtil.setIsPushNotificationEnabled(activity, isPushNotificationEnabled);
        }
    }

    /**
     * Returns false when notifications are off for the whole app and true when there are no
     * channels. Otherwise it returns true if any channel's importance is not IMPORTANCE_NONE, and
     * false only if all channels are blocked.
     */
    private boolean areNotificationsEnabled(Activity activity) {
        boolean areNotificationsEnabled = true;
        final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!manager.areNotificationsEnabled())
            return false;
        final List<NotificationChannel> notificationChannelList = manager.getNotificationChannels();
        if (notificationChannelList.isEmpty())
            return true;
        // The flag is reset to false for each blocked channel and set true on the first open one.
        // Example: [NONE, DEFAULT] gives false, then true, then stops, so the result is true.
        for (NotificationChannel notificationChannel : notificationChannelList) {
            if (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                areNotificationsEnabled = true;
                break;
            }
            areNotificationsEnabled = false;
        }
        if (notificationChannelList.size() == 1 && !areNotificationsEnabled) {
            return false;
        }
        return areNotificationsEnabled;
    }

    /**
     * 位置情報の許可不許可ハンドルします。
     */
    private void handleLocationPermissionChange(Context context) {
        final boolean isOsLocationPermissionGranted = LocationManager.checkAppPermission(context);
        final boolean current = PreferencesUtil.getIsOsLocationPermissionGranted(context);
        // A permission change starts geofencing when it is granted and stops the services when it
        // is revoked. The new value is saved afterwards so the next resume does not repeat this.
        if (isOsLocationPermissionGranted != current) {
            FirebaseManager.getInstance().logOsLocationSettingEvent(context);
            if (isOsLocationPermissionGranted) {
                AplFenceManager.prepareAndStartGeofencing(context);
            } else {
                AplFenceManager.getInstance().stopServices(context);
            }
            PreferencesUtil.setIsOsLocationPermissionGranted(context, isOsLocationPermissionGranted);
        }
    }
}
