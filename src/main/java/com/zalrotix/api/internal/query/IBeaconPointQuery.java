/*
 * Selects the beacon-table rows that match the region passed to setBeaconRegion, and builds an
 * IBeaconPoint from each row with readIBeaconPoint.
 */
package com.zalrotix.api.internal.query;

import android.database.Cursor;

import com.zalrotix.api.IBeaconPoint;
import com.zalrotix.api.internal.annotation.TableName;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;
import com.zalrotix.api.internal.spec.BasePointQuery;
import com.zalrotix.api.storage.sqlite.BeaconTable;
import com.zalrotix.api.storage.sqlite.GeoPointDatabase;

/**
 * The iBeacon points of one beacon region (UUID in any letter case, major, minor).
 */
public class IBeaconPointQuery extends BasePointQuery<IBeaconPoint> {

    /**
     * Must be set before getSelectionArgs runs; a null region throws NullPointerException there.
     */
    private BeaconRegionEvent region;

    public void setBeaconRegion(BeaconRegionEvent region) {
        this.region = region;
    }

    @Override
    public String getTableName() {
        return BeaconTable.class.getAnnotation(TableName.class).value();
    }

    @Override
    public int getTypeCode() {
        return GeoPointDatabase.TYPE_IBEACON;
    }

    @Override
    public String getSelection() {
        // COLLATE NOCASE applies only to the uuid comparison; major and minor must match exactly.
        return "uuid=? COLLATE NOCASE AND major=? AND minor=?";
    }

    @Override
    public String[] getSelectionArgs() {
        // The argument order follows the placeholders: uuid, then major, then minor, each bound as
        // a string.
        return new String[] { region.getUuid(), String.valueOf(region.getMajor()), String.valueOf(region.getMinor()) };
    }

    @Override
    public IBeaconPoint readPoint(Cursor cursor) {
        return readIBeaconPoint(cursor);
    }
}
