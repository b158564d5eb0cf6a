/*
 * Migrates stored card data that uses the MD5-based derivation. LegacyCipher decrypts the stored
 * encrypted data with the stored key salt, and the result is saved back with the old attribute
 * through PointDataStore.
 */
package com.ixvano.android.dpointsdk.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.ixvano.android.dpointsdk.card.CardData;
import com.ixvano.android.dpointsdk.log.Logger;
import com.ixvano.android.dpointsdk.storage.PointDataStore;

public class CardHashUpdater {

    private static final String TAG = "d";
    private final Context context;
    private final PointDataStore store;

    public CardHashUpdater(Context context, PointDataStore store) {
        this.context = context;
        this.store = store;
    }

    /**
     * 旧アルゴリズムで保存されたカードデータを変換して保存し直す。<br>
     * 変換に失敗した場合はカードデータを削除する
     */
    public void updateCardHash() {
        final CardData old = this.store.getCardData();
        // Card data already marked up to date is left untouched.
        if (old.isUpToDate()) {
            return;
        }
        final SimpleCipher cipher = new LegacyCipher(old.getEncryptedData());
        final String hash = cipher.encrypt(context, old.getKeySalt());
        // A null or empty result means the legacy decrypt failed, so the card data is removed
        // rather than kept.
        if (TextUtils.isEmpty(hash)) {
            this.store.removeCardData();
            Logger.warn(TAG, "failed to update card hash so remove card data");
            return;
        }
        Logger.info(TAG, "card crypto hash algorithm update successfully");
        this.store.saveCardData(hash, old.getAttribute());
    }
}
