package com.zalrotix.api.internal.spec;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.storage.sqlite.GeoPointDatabase;

/**
 * A query of points joined with the table of their kind: which rows it selects and how a row
 * becomes a point.
 */
public interface PointQuerySpec<T extends GeoPoint> {

    String getTableName();

    /**
     * The column the point table's id is joined on; the kind tables key their rows by the point's
     * id.
     */
    default String getJoinColumn() {
        return getTableName() + "." + BaseColumns._ID;
    }

    /**
     * The point type code of the rows this query reads; TYPE_NONE when it reads no single type.
     */
    default int getTypeCode() {
        return GeoPointDatabase.TYPE_NONE;
    }

    String getSelection();

    String[] getSelectionArgs();

    String getOrderBy();

    int getLimit();

    T readPoint(Cursor cursor);
}
