package com.ixvano.android.dpointsdk.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The common key of the stored data: derived from the app's package name and a per-record salt,
 * so that the data can be read only by this app.
 */
public final class ConstUtil {
    private ConstUtil() {
    }

    /** @return the key of the current scheme, or null when an input is empty */
    public static String getCommonKey(String packageName, String salt) {
        return derive(packageName, salt, false);
    }

    /** @return the key of the backup scheme, or null when an input is empty */
    public static String getCommonKeyForBackup(String packageName, String salt) {
        return derive(packageName, salt, true);
    }

    private static String derive(String packageName, String salt, boolean backup) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(salt)) {
            return null;
        }
        String source = backup ? salt + "/" + packageName : packageName + "/" + salt;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
