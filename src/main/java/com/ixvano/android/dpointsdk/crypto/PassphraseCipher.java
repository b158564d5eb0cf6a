/*
 * Encrypts the constructor string under a common key salted with a timestamp taken at creation.
 * getPassphrase returns that same timestamp, so the caller can keep it with the result.
 */
package com.ixvano.android.dpointsdk.crypto;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixvano.android.dpointsdk.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PassphraseCipher {

    private static final String TAG = "b";
    private String passphrase;
    private final AesCipher cipher;

    /**
     * The argument becomes the AesCipher input, so it is the plaintext that encrypt processes.
     */
    public PassphraseCipher(String salt) {
        this(new AesCipher(true, salt));
    }

    PassphraseCipher(@NonNull AesCipher cipher) {
        this.cipher = cipher;
        this.createPassphrase();
    }

    private void createPassphrase() {
        // With one-second precision, two instances made within the same second get the same
        // passphrase; formatting uses the default time zone.
        Date date = new Date(System.currentTimeMillis());
        try {
            this.passphrase = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
                    Locale.JAPANESE).format(date);
        } catch (IllegalArgumentException |
                 NullPointerException e) {
            Logger.debug(TAG, "failed to createPassphrase:", e);
        }
    }

    public String getPassphrase() {
        return this.passphrase;
    }

    public String encrypt(Context context) {
        if (TextUtils.isEmpty(this.passphrase)) {
            return null;
        }
        return cipher.processCipher(context, this.passphrase);
    }
}
