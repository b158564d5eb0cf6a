/*
 * SimpleCipher variant that decrypts using the MD5-based key derivation.
 */
package com.ixvano.android.dpointsdk.crypto;

class LegacyCipher extends SimpleCipher {
    LegacyCipher(String salt) {
        super(new AesCipher(salt));
    }
}
