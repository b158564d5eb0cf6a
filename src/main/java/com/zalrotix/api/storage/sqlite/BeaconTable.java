/*
 * Describes the beacon table to TableSpec users: its name, read from its own TableName annotation,
 * its four columns, its type code and how an iBeacon point is bound into a prepared statement.
 */
package com.zalrotix.api.storage.sqlite;

import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.zalrotix.api.IBeaconPoint;
import com.zalrotix.api.__.spec.TableSpec;
import com.zalrotix.api.internal.annotation.TableName;

/**
 * GeoPointDatabase's beacon table: the UUID, major and minor of each iBeacon point, keyed by the
 * point's id.
 */
@TableName("beacons")
public class BeaconTable implements TableSpec<IBeaconPoint> {

    @Override
    public String getTableName() {
        // The name comes from this class's annotation, so only the annotation holds it.
        return BeaconTable.class.getAnnotation(TableName.class).value();
    }

    @Override
    public String[] getColumns() {
        return new String[] { BaseColumns._ID, "uuid", "major", "minor" };
    }

    @Override
    public int getTypeCode() {
        return GeoPointDatabase.TYPE_IBEACON;
    }

    @Override
    public void bindValues(SQLiteStatement statement, IBeaconPoint point, int offset) {
        // SQLite parameters are 1-based, so with offset 0 the id goes to parameter 1 and the minor
        // to parameter 4, matching getColumns order.
        statement.bindLong(offset + 1, point.getId());
        statement.bindString(offset + 2, point.getUuid());
        statement.bindLong(offset + 3, point.getMajor());
        statement.bindLong(offset + 4, point.getMinor());
    }
}
