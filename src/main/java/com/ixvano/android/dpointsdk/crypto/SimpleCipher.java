/*
 * Wraps a decrypt-mode AesCipher over the constructor string. encrypt runs it with src as the
 * common-key salt and returns the plaintext, or null on failure.
 */
package com.ixvano.android.dpointsdk.crypto;

import android.content.Context;

import androidx.annotation.NonNull;

public class SimpleCipher {

    private final AesCipher cipher;

    public SimpleCipher(String salt) {
        this(new AesCipher(false, salt));
    }

    SimpleCipher(@NonNull AesCipher cipher) {
        this.cipher = cipher;
    }

    public String encrypt(Context context, String src) {
        return cipher.processCipher(context, src);
    }
}
