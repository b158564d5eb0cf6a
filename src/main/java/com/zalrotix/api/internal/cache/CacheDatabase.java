/*
 * Caches downloaded beacon mesh cells in SQLite. LocationCache records each cell by geohash and
 * app id with its MD5 and download time. Its put swaps a cell's rows in BeaconPoint inside one
 * transaction, and trim drops the oldest cells and then any point left without a cell.
 * BeaconRepository reads those points back as StoredPoint objects for the PointStore interface.
 * All inner classes run their SQL through the shared execute and select helpers of the one outer
 * database, which open builds and initialises with the context.
 */
package com.zalrotix.api.internal.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrotix.api.BeaconPoint;
import com.zalrotix.api.IBeaconPoint;
import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.Bindings;
import com.zalrotix.api.internal.db.SqlQuery;
import com.zalrotix.api.internal.db.SqlStatement;
import com.zalrotix.api.internal.db.SqlUtil;
import com.zalrotix.api.internal.point.PointRepository;
import com.zalrotix.api.internal.point.PointStore;
import com.zalrotix.api.internal.point.StoredPoint;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The iBeacon mesh's cache: the mesh cells fetched around the device (the location cache) with
 * their points, and the MAC address cache. Opened by {@link #open}; the caller closes it.
 */
public class CacheDatabase extends BaseDatabase implements PointStore {

    private static final String NAME = "com.appfence.db.cache.db";

    /**
     * A cell row is keyed by geohash and app id, a point by its id and app id with its cell's
     * geohash stored alongside, and a MAC address by itself.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS LocationCache (geohash TEXT, appid INTEGER, md5 TEXT, update_date INTEGER, PRIMARY KEY(geohash, appid))",
            "CREATE TABLE IF NOT EXISTS BeaconPoint (id INTEGER, appid INTEGER, geohash TEXT, name TEXT, lat REAL, lng REAL, location_code TEXT, tracked INTEGER, tags TEXT, uuid TEXT, major INTEGER, minor INTEGER, PRIMARY KEY(id, appid))",
            "CREATE TABLE IF NOT EXISTS MacAddressCache (address TEXT PRIMARY KEY)"
    };

    private final LocationCache locationCache = new LocationCache();
    private final MacAddressCache macAddressCache = new MacAddressCache();
    private final PointRepository pointRepository = new BeaconRepository();

    public static CacheDatabase open(Context context) {
        CacheDatabase database = new CacheDatabase();
        database.init(context);
        return database;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Schema version 1: onCreate runs each statement of TABLES on a new file, and an upgrade
        // goes to the onUpgrade this class inherits.
        return new SQLiteOpenHelper(context, NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL(table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                CacheDatabase.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    public LocationCache getLocationCache() {
        return locationCache;
    }

    public MacAddressCache getMacAddressCache() {
        return macAddressCache;
    }

    @Override
    public PointRepository getPointRepository() {
        return pointRepository;
    }

    /**
     * Binds each argument at its 1-based position in call order, so the arguments must match the
     * placeholders one for one.
     */
    private void execute(String sql, Object... args) {
        SqlStatement statement = compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            Bindings.bind(statement, i + 1, args[i]);
        }
        statement.executeUpdateDelete();
    }

    /**
     * Returns the cursor still open; the caller must close it, as every reader here does in a
     * finally block.
     */
    private Cursor select(String sql, Object... args) {
        SqlQuery query = new SqlQuery(sql);
        for (int i = 0; i < args.length; i++) {
            Bindings.bind(query, i + 1, args[i]);
        }
        return query(query);
    }

    /**
     * The mesh cells (geohash and app) with the MD5 and time of their last download.
     */
    public class LocationCache {

        /**
         * @return the newest download time of the cell or of a cell it lies in (a shorter
         * geohash), or -1 when none is cached
         */
        public long findUpdateDate(String geohash, int appId) {
            // The stored geohash is the prefix pattern and the asked one the subject, so a cached
            // "abc" matches a query for "abcd" as well as for "abc", and MAX picks the newest of
            // all matching cells.
            Cursor cursor = select("SELECT MAX(update_date) FROM LocationCache WHERE appid = ? AND ? LIKE geohash || '%'", appId, geohash);
            try {
                // MAX over no rows still yields one row holding NULL, so the isNull check is what
                // turns an empty cache into -1.
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : -1L;
            } finally {
                cursor.close();
            }
        }

        /**
         * @return the MD5 of the cached cell, or null
         */
        public String findMd5(String geohash, int appId) {
            // Unlike findUpdateDate this matches the exact cell only, so a cached shorter geohash
            // gives null here.
            Cursor cursor = select("SELECT md5 FROM LocationCache WHERE geohash = ? AND appid = ?", geohash, appId);
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }

        /**
         * Marks the cell as downloaded at updateDate (its content is unchanged).
         */
        public void touch(String geohash, int appId, long updateDate) {
            // Only changes an existing row; for a cell never put this does nothing.
            execute("UPDATE LocationCache SET update_date = ? WHERE geohash = ? AND appid = ?", updateDate, geohash, appId);
        }

        /**
         * Replaces the cell and its points.
         */
        public void put(String geohash, int appId, String md5, long updateDate, List<? extends BeaconPoint> points) {
            beginTransaction();
            try {
                // Deleting the cell's old points first drops any point missing from the new list;
                // an exception before setTransactionSuccessful leaves the transaction unmarked
                // when endTransaction runs.
                execute("DELETE FROM BeaconPoint WHERE geohash = ? AND appid = ?", geohash, appId);
                execute("INSERT OR REPLACE INTO LocationCache (geohash, appid, md5, update_date) VALUES (?, ?, ?, ?)", geohash, appId, md5, updateDate);
                for (BeaconPoint point : points) {
                    IBeaconPoint beacon = point.toIBeaconPoint();
                    // Tags are stored as a JSON array string such as ["a","b"], or as null when
                    // the beacon has none; tags() in the repository reverses this.
                    String tags = beacon.getTags() == null ? null : new JSONArray(Arrays.asList(beacon.getTags())).toString();
                    // Points are keyed by id and app id, so a point already stored under another
                    // cell of the same app is replaced and moves to this geohash.
                    execute("INSERT OR REPLACE INTO BeaconPoint (id, appid, geohash, name, lat, lng, location_code, tracked, tags, uuid, major, minor) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            beacon.getId(), appId, geohash, beacon.getName(), beacon.getLatitude(), beacon.getLongitude(),
                            beacon.getLocationCode(), beacon.isTracked(), tags, beacon.getUuid(), beacon.getMajor(), beacon.getMinor());
                }
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
        }

        /**
         * Keeps the maxCount most recently downloaded cells with their points; 0 keeps all.
         */
        public void trim(int maxCount) {
            // Zero or a negative count leaves the cache as it is.
            if (maxCount > 0) {
                // Example: with five cells and maxCount 3, the three with the latest update_date
                // stay and the other two rows go.
                execute("DELETE FROM LocationCache WHERE rowid NOT IN (SELECT rowid FROM LocationCache ORDER BY update_date DESC LIMIT ?)", maxCount);
                // Then removes every point whose geohash and app id no longer have a cell row, so
                // trimmed cells take their points with them.
                execute("DELETE FROM BeaconPoint WHERE NOT EXISTS (SELECT 1 FROM LocationCache c WHERE c.geohash = BeaconPoint.geohash AND c.appid = BeaconPoint.appid)");
            }
        }

        /**
         * Empties points and cells; the MAC address table is left as it is.
         */
        public void deleteAll() {
            execute("DELETE FROM BeaconPoint");
            execute("DELETE FROM LocationCache");
        }
    }

    /**
     * The MAC addresses of the beacons seen.
     */
    public class MacAddressCache {
        public void clear() {
            execute("DELETE FROM MacAddressCache");
        }
    }

    /**
     * Serves PointStore lookups from BeaconPoint; neither query filters on appid, so rows of every
     * app can come back.
     */
    private class BeaconRepository implements PointRepository {

        @Override
        public List<StoredPoint> findByBeaconRegion(String uuid, int major, int minor) {
            // The uuid match ignores case, while major and minor must be equal.
            return read(select("SELECT * FROM BeaconPoint WHERE uuid = ? COLLATE NOCASE AND major = ? AND minor = ?", uuid, major, minor));
        }

        @Override
        public List<StoredPoint> findByPointIds(List<Long> pointIds) {
            StringBuilder sql = new StringBuilder("SELECT * FROM BeaconPoint WHERE id IN (");
            // appendPlaceholders gets the list size, and the ids are then bound in list order at
            // positions 1 to that size.
            SqlUtil.appendPlaceholders(sql, pointIds.size());
            return read(select(sql.append(")").toString(), pointIds.toArray()));
        }

        private List<StoredPoint> read(Cursor cursor) {
            List<StoredPoint> points = new ArrayList<>();
            try {
                // getColumnIndexOrThrow throws for a missing column and the finally still closes
                // the cursor; the appid and geohash columns are not read into the point.
                while (cursor.moveToNext()) {
                    // Only a stored tracked value of 1 reads back as true.
                    final IBeaconPoint point = new IBeaconPoint.Builder()
                            .setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")))
                            .setMajor(cursor.getInt(cursor.getColumnIndexOrThrow("major")))
                            .setMinor(cursor.getInt(cursor.getColumnIndexOrThrow("minor")))
                            .setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")))
                            .setName(cursor.getString(cursor.getColumnIndexOrThrow("name")))
                            .setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lat")))
                            .setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lng")))
                            .setLocationCode(cursor.getString(cursor.getColumnIndexOrThrow("location_code")))
                            .setTracked(cursor.getInt(cursor.getColumnIndexOrThrow("tracked")) == 1)
                            .setTags(tags(cursor.getString(cursor.getColumnIndexOrThrow("tags"))))
                            .build();
                    points.add(new StoredPoint() {
                        @Override
                        public BeaconPoint getBeaconPoint() {
                            return point;
                        }
                    });
                }
            } finally {
                cursor.close();
            }
            return points;
        }

        /**
         * Turns a stored JSON array back into strings in order; null input and text that fails to
         * parse both give null.
         */
        private String[] tags(String json) {
            if (json == null) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(json);
                String[] tags = new String[array.length()];
                for (int i = 0; i < tags.length; i++) {
                    tags[i] = array.getString(i);
                }
                return tags;
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
