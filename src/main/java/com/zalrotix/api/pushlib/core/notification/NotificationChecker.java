/*
 * Reports whether the app may currently post notifications, choosing a check by platform API
 * level. From API 24 it asks the notification service directly. On API 19 to 23 it queries the
 * post-notification app-op by reflection. Below 19 it answers yes without checking.
 */
package com.zalrotix.api.pushlib.core.notification;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;

public class NotificationChecker {
    private static final String CHECK_OP_METHOD = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION_FIELD = "OP_POST_NOTIFICATION";

    /**
     * If the NotificationManager is unavailable on API 24 and above, the method returns true
     * rather than failing.
     */
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            NotificationManager nm = (NotificationManager) context.getSystemService("notification");
            if (nm != null) {
                return nm.areNotificationsEnabled();
            }
            return true;
        } else if (Build.VERSION.SDK_INT < 19) {
            // API levels below 19 get no check here, so notifications are assumed enabled.
            return true;
        } else {
            // Older releases expose the notification op only through hidden AppOpsManager members.
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService("appops");
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClazz = Class.forName(AppOpsManager.class.getName());
                // Reads the static op code, then calls checkOpNoThrow(op, uid, package); any mode
                // other than 0 (AppOpsManager.MODE_ALLOWED) is reported as disabled.
                if (((Integer) appOpsClazz.getMethod(CHECK_OP_METHOD, Integer.TYPE, Integer.TYPE, String.class).invoke(mAppOps, Integer.valueOf(((Integer) appOpsClazz.getDeclaredField(OP_POST_NOTIFICATION_FIELD).get(Integer.class)).intValue()), Integer.valueOf(uid), pkg)).intValue() != 0) {
                    return false;
                }
                return true;
            } catch (ClassNotFoundException e) {
                return true;
            } catch (NoSuchMethodException e) {
                return true;
            } catch (NoSuchFieldException e) {
                return true;
            } catch (InvocationTargetException e) {
                return true;
            } catch (IllegalAccessException e) {
                return true;
            } catch (RuntimeException e) {
                return true;
            }
        }
    }
}
