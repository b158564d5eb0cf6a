package com.ixvano.android.dpointsdk.card;

/**
 * The member's card as stored: the encrypted card (club number), the salt of its key, and its
 * attribute (the card design id).
 */
public class CardData {
    private final String encryptedData;
    private final String keySalt;
    private final String attribute;
    private final boolean upToDate;

    public CardData(String encryptedData, String keySalt, String attribute, boolean upToDate) {
        this.encryptedData = encryptedData;
        this.keySalt = keySalt;
        this.attribute = attribute;
        this.upToDate = upToDate;
    }

    /** @return false when the card was encrypted with the old key scheme and must be converted */
    public boolean isUpToDate() {
        return upToDate;
    }

    public String getEncryptedData() {
        return encryptedData;
    }

    public String getKeySalt() {
        return keySalt;
    }

    public String getAttribute() {
        return attribute;
    }
}
