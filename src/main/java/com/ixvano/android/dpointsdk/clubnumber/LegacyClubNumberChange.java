/*
 * Builds a ClubNumberChange from a PointInfoUnitLegacy and reads both stored numbers with the flag
 * set to true.
 */
package com.ixvano.android.dpointsdk.clubnumber;

import androidx.annotation.NonNull;

import com.ixvano.android.dpointsdk.datamodel.pointInfo.legacy.PointInfoUnitLegacy;
import com.ixvano.android.dpointsdk.storage.PointDataStore;

public class LegacyClubNumberChange extends ClubNumberChange {

    public LegacyClubNumberChange(@NonNull PointInfoUnitLegacy info) {
        // The club number is read from getDPointInfo without a null check, so info must carry that
        // object.
        super(info.getDPointInfo().getDPointClubNo());
    }

    @Override
    String extractOldClubNumber(@NonNull PointDataStore store) {
        return store.getClubNumber(true);
    }

    @Override
    String extractOldClubNumberOfCard(@NonNull PointDataStore store) {
        return store.getClubNumberOfCard(true);
    }
}
