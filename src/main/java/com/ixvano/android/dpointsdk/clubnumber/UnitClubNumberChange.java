/*
 * Builds a ClubNumberChange from a PointInfoUnit and reads both stored numbers with the flag set
 * to false.
 */
package com.ixvano.android.dpointsdk.clubnumber;

import androidx.annotation.NonNull;

import com.ixvano.android.dpointsdk.datamodel.pointInfo.normal.PointInfoUnit;
import com.ixvano.android.dpointsdk.storage.PointDataStore;

public class UnitClubNumberChange extends ClubNumberChange {

    public UnitClubNumberChange(@NonNull PointInfoUnit info) {
        // Missing club info gives a null new number, which isChanged treats as a change unless the
        // stored number is also null.
        super(info.getDPointClubInfo() != null ? info.getDPointClubInfo().getDPointClubNo() : null);
    }

    @Override
    String extractOldClubNumber(@NonNull PointDataStore store) {
        return store.getClubNumber(false);
    }

    @Override
    String extractOldClubNumberOfCard(@NonNull PointDataStore store) {
        return store.getClubNumberOfCard(false);
    }
}
