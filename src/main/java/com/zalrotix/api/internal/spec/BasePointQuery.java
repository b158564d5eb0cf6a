package com.zalrotix.api.internal.spec;

import android.database.Cursor;

import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.IBeaconPoint;

/**
 * Base of the point queries: reads a row of the point table joined with the beacon table.
 */
public abstract class BasePointQuery<T extends GeoPoint> implements PointQuerySpec<T> {

    @Override
    public String getOrderBy() {
        return null;
    }

    @Override
    public int getLimit() {
        return 0;
    }

    /**
     * The point's id is the row's point_id.
     */
    protected IBeaconPoint readIBeaconPoint(Cursor cursor) {
        int tags = cursor.getColumnIndexOrThrow("tags");
        int locationCode = cursor.getColumnIndexOrThrow("location_code");
        return new IBeaconPoint.Builder().setId(cursor.getLong(cursor.getColumnIndexOrThrow("point_id")))
                .setName(cursor.getString(cursor.getColumnIndexOrThrow("name")))
                .setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")))
                .setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")))
                .setTracked(cursor.getInt(cursor.getColumnIndexOrThrow("tracked")) != 0)
                .setTags(cursor.isNull(tags) ? null : decodeTags(cursor.getBlob(tags)))
                .setLocationCode(cursor.isNull(locationCode) ? null : cursor.getString(locationCode))
                .setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")))
                .setMajor(cursor.getInt(cursor.getColumnIndexOrThrow("major")))
                .setMinor(cursor.getInt(cursor.getColumnIndexOrThrow("minor")))
                .build();
    }

    /**
     * Reads the layout GeoPointDatabase writes: a count byte, then per tag a length byte and the
     * tag's bytes in the platform charset.
     */
    private static String[] decodeTags(byte[] data) {
        String[] tags = new String[data[0] & 0xff];
        for (int i = 0, pos = 1; i < tags.length; i++) {
            int length = data[pos++] & 0xff;
            tags[i] = new String(data, pos, length);
            pos += length;
        }
        return tags;
    }
}
