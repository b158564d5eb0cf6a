/*
 * Selects the beacon-table row joined to one point id, which it takes from the PointState passed
 * to setState. Turning that row into a point is left to subclasses such as BeaconPointMapper.
 */
package com.zalrotix.api.internal.query;

import android.provider.BaseColumns;

import com.zalrotix.api.BeaconPoint;
import com.zalrotix.api.internal.annotation.TableName;
import com.zalrotix.api.internal.data.PointState;
import com.zalrotix.api.internal.spec.BasePointQuery;
import com.zalrotix.api.storage.sqlite.BeaconTable;
import com.zalrotix.api.storage.sqlite.GeoPointDatabase;
import com.zalrotix.api.storage.sqlite.PointTable;

/**
 * The beacon point a stored point state belongs to; setState picks the state before each query.
 */
public abstract class BeaconPointQuery extends BasePointQuery<BeaconPoint> {

    /**
     * Must be set before getSelectionArgs runs; a null state throws NullPointerException there.
     */
    private PointState state;

    public void setState(PointState state) {
        this.state = state;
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
        // Filters on the point table's _id rather than the beacon table's, so the query only works
        // once it is joined to the point table.
        return PointTable.class.getAnnotation(TableName.class).value() + "." + BaseColumns._ID + "=?";
    }

    @Override
    public String[] getSelectionArgs() {
        // The id is bound as a string, as SQLite selection arguments are.
        return new String[] { String.valueOf(state.pointId) };
    }
}
