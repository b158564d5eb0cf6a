/*
 * Compares a newly received club number with the one held in PointDataStore. Subclasses choose
 * which stored values to read through the two extract hooks.
 */
package com.ixvano.android.dpointsdk.clubnumber;

import android.text.TextUtils;

import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.storage.PointDataStore;

public abstract class ClubNumberChange {
    private final String oldClubNumberOfCard;
    private final String oldClubNumber;
    private final String newClubNumber;

    ClubNumberChange(String newClubNumber) {
        this.newClubNumber = newClubNumber;


        // The hooks run inside this superclass constructor, before any subclass field is
        // initialised, so overrides must rely only on the store passed in.
        final PointDataStore store = AppContext.getInstance().getPointDataStore();
        oldClubNumber = extractOldClubNumber(store);
        oldClubNumberOfCard = extractOldClubNumberOfCard(store);
    }

    abstract String extractOldClubNumberOfCard(PointDataStore store);

    abstract String extractOldClubNumber(PointDataStore store);

    public boolean isChanged() {
        // TextUtils.equals is null-safe: two nulls count as unchanged, and a single null counts as
        // changed.
        return !(TextUtils.equals(oldClubNumber, newClubNumber));
    }

    /**
     * <p>
     * 各種処理が必要かを判断する
     * </p>
     *
     * @return true：各種処理が必要 false：各種処理が不要
     */
    public boolean needsUpdate() {
        return isChanged();
    }

    @Override
    public String toString() {
        return "newClubNumber:" + newClubNumber + " oldClubNumber:" + oldClubNumber + " oldClubNumberOfCard:" + oldClubNumberOfCard;
    }
}
