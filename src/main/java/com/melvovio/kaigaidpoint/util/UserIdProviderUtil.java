/*
 * Makes sure a random UUID user ID is saved once through PreferencesUtil. setup writes only when
 * no ID is stored, so every later call keeps the same ID.
 */
package com.melvovio.kaigaidpoint.util;

import android.content.Context;

import java.util.UUID;

public class UserIdProviderUtil {

    public static void setup(Context context) {
        // UserIdが生成されていないならば生成して、保存する。
        if (getId(context) == null) {
            String id = UUID.randomUUID().toString();
            PreferencesUtil.setUserId(context, id);
        }
    }

    public static String getId(Context context) {
        return PreferencesUtil.getUserId(context);
    }

    private UserIdProviderUtil() {}
}
