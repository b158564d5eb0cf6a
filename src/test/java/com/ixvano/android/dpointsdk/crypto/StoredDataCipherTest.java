/*
 * Checks the SDK's stored-data ciphers in two ways: a passphrase round trip, and a card written in
 * the old MD5-derived OpenSSL format straight into the SDK's preferences. CardHashUpdater must
 * convert that card and keep its attribute, or drop the data when it can't be read. The helper
 * builds the old format itself, so no stored fixture is needed.
 */
package com.ixvano.android.dpointsdk.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.ixvano.android.dpointsdk.storage.PointDataStore;
import com.ixvano.android.dpointsdk.utils.ConstUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ciphers of the SDK's stored data: what is encrypted decrypts with its passphrase, and a card
 * of the old (MD5) key scheme is converted to the current one, or removed when it can't be read.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredDataCipherTest {
    /**
     * Sixteen characters long, which fills AES blocks exactly, so PKCS#5 padding adds a whole
     * 16-byte block in the old-scheme helper.
     */
    private static final String NUMBER = "1234567890123456";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void encryptedDataDecryptsWithItsPassphraseOnly() {
        PassphraseCipher cipher = new PassphraseCipher(NUMBER);
        String encrypted = cipher.encrypt(context);

        // The decoded output must be longer than the 16 bytes of the number itself.
        assertTrue(Base64.decode(encrypted, Base64.DEFAULT).length > 16);
        assertEquals(NUMBER, new SimpleCipher(encrypted).encrypt(context, cipher.getPassphrase()));
        assertNotEquals(NUMBER, new SimpleCipher(encrypted).encrypt(context, "2000/01/01 00:00:00"));
    }

    @Test
    public void oldSchemeCardIsConvertedOrRemoved() throws Exception {
        String salt = "2019/04/01 10:20:30";
        // The old card's passphrase comes from the package name and the same salt that is stored
        // beside it as cardKeySalt. The commit writes synchronously, so the store built next reads
        // these values.
        context.getSharedPreferences("com.ixvano.android.dpointsdk.store", Context.MODE_PRIVATE).edit()
                .putString("cardData", md5SchemeEncrypt(NUMBER, ConstUtil.getCommonKey(context.getPackageName(), salt)))
                .putString("cardKeySalt", salt).putString("cardAttribute", "design-7").commit();
        PointDataStore store = new PointDataStore(context);

        new CardHashUpdater(context, store).updateCardHash();

        assertTrue(store.getCardData().isUpToDate());
        assertEquals("design-7", store.getCardData().getAttribute());
        assertEquals(NUMBER, store.getClubNumberOfCard(false));

        // Unreadable data, with cardHashVersion removed, makes the second run take up the card
        // again. The test expects that run to clear the encrypted data rather than keep it.
        context.getSharedPreferences("com.ixvano.android.dpointsdk.store", Context.MODE_PRIVATE).edit()
                .putString("cardData", "bm90IGEgY2FyZA==").remove("cardHashVersion").commit();
        new CardHashUpdater(context, store).updateCardHash();
        assertNull(store.getCardData().getEncryptedData());
    }

    /** OpenSSL "Salted__" AES-256-CBC with the key and IV from EVP_BytesToKey over MD5 (the old scheme). */
    private static String md5SchemeEncrypt(String plain, String passphrase) throws Exception {
        byte[] salt = "8bytesal".getBytes(StandardCharsets.UTF_8);
        byte[] derived = new byte[48];
        // Starts empty, so the first round hashes only the passphrase and the salt. Each later
        // round prefixes the previous 16-byte digest, and three rounds (n = 0, 16, 32) fill the 48
        // bytes.
        byte[] block = new byte[0];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (int n = 0; n < derived.length; n += block.length) {
            md5.update(block);
            md5.update(passphrase.getBytes(StandardCharsets.UTF_8));
            block = md5.digest(salt);
            System.arraycopy(block, 0, derived, n, Math.min(block.length, derived.length - n));
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Bytes 0-31 of the derived material are the AES-256 key, and bytes 32-47 are the IV.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derived, 0, 32, "AES"), new IvParameterSpec(derived, 32, 16));
        byte[] body = aes.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // The layout is 8 magic bytes, then 8 salt bytes, then the ciphertext: for the
        // 16-character number that is 16 + 32 = 48 bytes before Base64.
        byte[] all = new byte[16 + body.length];
        System.arraycopy("Salted__".getBytes(StandardCharsets.UTF_8), 0, all, 0, 8);
        System.arraycopy(salt, 0, all, 8, 8);
        System.arraycopy(body, 0, all, 16, body.length);
        return Base64.encodeToString(all, Base64.DEFAULT);
    }
}
