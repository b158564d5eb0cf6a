package com.zalrotix.api.__.spec;

import android.database.sqlite.SQLiteStatement;

import com.zalrotix.api.GeoPoint;

/**
 * The table that holds one kind of point beside the common point table: its columns, the point
 * type code stored with the point, and how a point's values are bound when it is inserted.
 */
public interface TableSpec<T extends GeoPoint> {

    String getTableName();

    String[] getColumns();

    int getTypeCode();

    /**
     * Binds the point's values for getColumns, in that order, to the statement's parameters
     * offset + 1 to offset + getColumns().length.
     */
    void bindValues(SQLiteStatement statement, T point, int offset);
}
