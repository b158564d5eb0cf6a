/*
 * Encrypts or decrypts a string with AES/CBC/PKCS5Padding. The key and IV are derived from a
 * common key that ConstUtil returns for the package name and a caller-supplied salt. processCipher
 * picks the key scheme, stores the common key in a field, then calls encrypt or decrypt. Both go
 * through runAesCipher, which derives the key and IV from an 8-byte per-message salt. Encrypted
 * output is Base64 of the prefix "Salted__", the salt and the ciphertext, and decrypt reads that
 * same layout back. The failures that are caught are logged and return null instead of throwing.
 */
package com.ixvano.android.dpointsdk.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ixvano.android.dpointsdk.log.Logger;
import com.ixvano.android.dpointsdk.utils.ConstUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes アルゴリズムでデータを暗号化、または復号を行う。
 */
class AesCipher {

    private static final String TAG = "com.ixvano.android.dpointsdk.c.a";
    private final String input;
    private final boolean encryptMode;
    private final String digestAlgorithm;
    /**
     * Assigned in processCipher just before encrypt or decrypt runs; both depend on it through
     * runAesCipher.
     */
    private String commonKey;
    private final boolean isCurrentKeyScheme;


    /**
     * Decrypt-only constructor whose key derivation hashes with MD5; the other constructors use
     * SHA-256.
     */
    @Deprecated
    AesCipher(String encoded) {
        this.encryptMode = false;
        this.input = encoded;
        this.digestAlgorithm = "MD5";
        this.isCurrentKeyScheme = true;
    }

    AesCipher(boolean isEncrypt, String src) {
        this(isEncrypt, src, true);
    }

    AesCipher(boolean isEncrypt, String src, boolean isCurrentKeyScheme) {
        this.encryptMode = isEncrypt;
        this.input = src;
        this.digestAlgorithm = "SHA-256";
        this.isCurrentKeyScheme = isCurrentKeyScheme;
    }

    /**
     * AES/CBC/PKCS5Padding で暗号化または復号を行う。<br>
     * {@link AesCipher} にて {@link AesCipher#encryptMode} に従って実行。
     *
     * @param context 共通鍵の生成に使うパッケージ名の取得に使用
     * @param salt    共通鍵の生成に使用
     * @return 暗号化、復号済みの {@link String}
     */
    String processCipher(Context context, String salt) {
        if (TextUtils.isEmpty(this.input)) {
            Logger.warn(TAG, "doCipher: target data is empty");
            return null;
        }
        String commonKey = "";
        // True selects getCommonKey and false selects getCommonKeyForBackup; both receive the
        // package name and the salt argument.
        if (this.isCurrentKeyScheme) {
            commonKey = ConstUtil.getCommonKey(context.getPackageName(), salt);
        } else {
            commonKey = ConstUtil.getCommonKeyForBackup(context.getPackageName(), salt);
        }
        this.commonKey = commonKey;
        // An empty common key returns null before any cipher work is done.
        if (TextUtils.isEmpty(this.commonKey)) {
            return null;
        }
        return this.encryptMode ? this.encrypt() : this.decrypt();
    }

    private String decrypt() {
        Logger.debug(TAG, ".decrypt:");
        byte[] data;
        byte[] salt;
        byte[] body;
        try {
            data = Base64.decode(this.input, Base64.DEFAULT);
            // The first 8 bytes, the prefix, are skipped unchecked, and bytes 8 to 15 are the
            // salt. Decoded data under 8 bytes makes this copy throw, and data of 8 to 15 bytes
            // makes the next copy throw; both exceptions are caught below.
            salt = Arrays.copyOfRange(data, 8, 16);
            body = Arrays.copyOfRange(data, 16, data.length);
        } catch (ArrayIndexOutOfBoundsException | NullPointerException | IllegalArgumentException e) {
            Logger.debug(TAG, "decrypt: failed to prepare data", e);
            return null;
        }
        String result = null;
        try {
            byte[] cipherText = this.runAesCipher(salt, body, Cipher.DECRYPT_MODE);
            result = new String(cipherText, "UTF-8");
            Logger.verbose(TAG, "Recovered Plaintext");
        } catch (UnsupportedEncodingException | NoSuchPaddingException | NoSuchAlgorithmException |
                 InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException
                 | BadPaddingException e) {
            Logger.debug(TAG, "decrypt: failed to decrypt data", e);
        }
        Logger.debugEnd(TAG, ".decrypt:");
        return result;
    }

    /**
     * パスフレーズとソルトから鍵と IV を導出する（OpenSSL の EVP_BytesToKey 方式）
     */
    private void deriveKeyAndIv(byte[] passphrase, int keySizeInBits, int ivSizeInBits,
                                      byte[] salt,
                                      byte[] resultKey, byte[] resultIv) throws NoSuchAlgorithmException {
        Logger.debug(TAG, ".EvpKDF:");
        // Counts 32-bit words. For 256 and 128 bits this is 8 + 4 = 12 words, so 48 bytes are
        // derived.
        int digestLength = keySizeInBits / 32 + ivSizeInBits / 32;
        byte[] derivedKeyByte = new byte[digestLength * 4];

        final MessageDigest hasher = MessageDigest.getInstance(this.digestAlgorithm);
        byte[] block = null;
        // Each round hashes the previous block, the passphrase and the salt. With SHA-256 (32-byte
        // blocks), round one fills bytes 0 to 31 and words becomes 8. Round two copies only
        // min(32, 16) = 16 bytes into bytes 32 to 47, and words reaches 16, which ends the loop.
        // With MD5 (16-byte blocks), three full rounds fill the 48 bytes.
        for (int words = 0; words < digestLength; words += block.length / 4) {
            if (block != null) {
                hasher.update(block);
            }
            hasher.update(passphrase);
            block = hasher.digest(salt);
            hasher.reset();
            System.arraycopy(block, 0, derivedKeyByte, words * 4, Math.min(block.length, (digestLength - words) * 4));
        }
        // The first 32 bytes become the AES-256 key and the next 16 the CBC IV, matching the
        // arrays allocated in runAesCipher.
        System.arraycopy(derivedKeyByte, 0, resultKey, 0, keySizeInBits / 32 * 4);
        System.arraycopy(derivedKeyByte, keySizeInBits / 32 * 4, resultIv, 0, ivSizeInBits / 32 * 4);
        Logger.debugEnd(TAG, ".EvpKDF:");
    }

    private byte[] runAesCipher(byte[] salt, byte[] body, int mode)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] key = new byte[256 / 8];
        byte[] iv = new byte[128 / 8];
        // The common key's UTF-8 bytes act as the passphrase, so the same common key and salt
        // always reproduce the same key and IV.
        this.deriveKeyAndIv(this.commonKey.getBytes("UTF-8"), 256, 128, salt, key, iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));

        return cipher.doFinal(body);
    }

    private String encrypt() {
        Logger.debug(TAG, ".encrypt:");
        // A fresh random salt on each call gives different output for the same input; the salt is
        // written into the output so decrypt can rebuild the key.
        final byte[] salt = new byte[8];
        String result = null;
        try {
            new SecureRandom().nextBytes(salt);
        } catch (RuntimeException e) {
            Logger.debug(TAG, "encrypt: failed to create random", e);
            return null;
        }
        try {
            final byte[] cipherText = this.runAesCipher(salt, this.input.getBytes("UTF-8"), Cipher.ENCRYPT_MODE);
            final byte[] prefix = "Salted__".getBytes("UTF-8");

            // Layout is 8 prefix bytes, 8 salt bytes, then the ciphertext. Its length is the input
            // length padded up to the next multiple of 16, for example 5 bytes become 16 and 16
            // bytes become 32.
            final byte[] combined = new byte[prefix.length + salt.length + cipherText.length];
            System.arraycopy(prefix, 0, combined, 0, prefix.length);
            System.arraycopy(salt, 0, combined, prefix.length, salt.length);
            System.arraycopy(cipherText, 0, combined, prefix.length + salt.length, cipherText.length);

            final byte[] cipherTextB64 = Base64.encode(combined, Base64.DEFAULT);

            result = new String(cipherTextB64, "UTF-8");
            Logger.verbose(TAG, "encrypt: result: " + result);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException
                 | NoSuchPaddingException | BadPaddingException | InvalidAlgorithmParameterException |
                 IllegalBlockSizeException e) {
            Logger.debug(TAG, "encrypt: failed to encrypt data", e);
        }
        Logger.debugEnd(TAG, ".encrypt:");
        return result;
    }
}
