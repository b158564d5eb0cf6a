/*
 * Stores and reads NearbyPoint rows in the `NearbyPoint` table through the BaseDatabase passed to
 * the constructor. The constructor sets up four reusable SQL holders: an insert adapter, a delete
 * adapter, and two shared delete statements. Every write method wraps its work in
 * beginTransaction, setTransactionSuccessful and endTransaction. Every read method builds a
 * SqlQuery, binds its arguments from index 1, runs it through __db.query and turns each cursor row
 * into a new NearbyPoint using one fixed column-to-field mapping. The cursor is closed in a
 * finally block.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in final fields assigned once in the constructor, so the object can be reused
 * for any number of calls. Each method either writes through one of the prepared holders or reads
 * with a fresh SqlQuery.
 */
public final class NearbyPointDaoImpl implements NearbyPointDao {
    /**
     * Every adapter, shared statement, transaction and query in this class goes through this one
     * database object. Transactions opened by the write methods therefore run on the same database
     * that the read methods query.
     */
    private final com.zalrotix.api.internal.db.BaseDatabase __db;
    /**
     * Converts a NearbyPoint into one row with INSERT OR REPLACE. It is used by both insert and
     * insertAll, so single and batch writes follow the same binding order.
     */
    private final com.zalrotix.api.internal.db.InsertAdapter<NearbyPoint> __insertionAdapterOfNearbyPoint;
    /**
     * Identifies the row to delete by appid and pointid only. Any other field on the NearbyPoint
     * passed to delete or deleteAll has no effect on which row is removed.
     */
    private final com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<NearbyPoint> __deletionAdapterOfNearbyPoint;
    /**
     * Holds the unfiltered DELETE used by clear(). It is taken with acquire and returned with
     * release on each call, not rebuilt each time.
     */
    private final com.zalrotix.api.internal.db.SharedStatement __preparedStmtOfClear;
    /**
     * Holds the parameterised delete used by deleteByAppAndPage. Because it is shared, its bound
     * arguments are set again on every call before it runs.
     */
    private final com.zalrotix.api.internal.db.SharedStatement __preparedStmtOfDeleteByAppAndPage;

    /**
     * Only defines the SQL text and the binding code for each holder. The statements run later,
     * when the insert, delete and clear methods use them.
     */
    public NearbyPointDaoImpl(final com.zalrotix.api.internal.db.BaseDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNearbyPoint = new com.zalrotix.api.internal.db.InsertAdapter<NearbyPoint>(__db) {
            @Override
            protected String createQuery() {
                // If a new row clashes with an existing row on a uniqueness constraint, SQLite's
                // OR REPLACE removes the old row and writes the new one instead of failing. The 13
                // column names here must stay in the same order as the bind calls below.
                return "INSERT OR REPLACE INTO `NearbyPoint`(`appid`, `pointid`, `name`, `jiscode`, `lat`, `lon`, `ssid`, `bssid`, `key`, `tag`, `track`, `hidden`, `pageId`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            }

            @Override
            protected void bind(com.zalrotix.api.internal.db.SqlStatement stmt, NearbyPoint value) {
                // Bind positions start at 1 and follow the column list in the INSERT: appId goes
                // to appid (1), locationCode to jiscode (4), tags to tag (10), tracked to track
                // (11) and pageId to pageId (13). To add or move a column, change the column list,
                // the VALUES list and these calls together, or values end up in the wrong columns.
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 1, value.appId);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 2, value.pointId);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 3, value.name);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 4, value.locationCode);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 5, value.latitude);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 6, value.longitude);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 7, value.ssid);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 8, value.bssid);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 9, value.key);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 10, value.tags);
                // tracked and hidden are handed to Bindings as they are. The read methods rebuild
                // them by testing whether the stored int equals 1.
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 11, value.tracked);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 12, value.hidden);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 13, value.pageId);
            }
        };
        this.__deletionAdapterOfNearbyPoint = new com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<NearbyPoint>(__db) {
            @Override
            protected String createQuery() {
                // The WHERE clause uses only the two identifying columns, so the two bind calls
                // below must supply appid first and pointid second.
                return "DELETE FROM `NearbyPoint` WHERE `appid` = ? AND `pointid` = ?";
            }

            @Override
            protected void bind(com.zalrotix.api.internal.db.SqlStatement stmt, NearbyPoint value) {
                // Position 1 is appid and position 2 is pointid, matching the order of the
                // placeholders in the DELETE above.
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 1, value.appId);
                com.zalrotix.api.internal.db.Bindings.bind(stmt, 2, value.pointId);
            }
        };
        this.__preparedStmtOfClear = new com.zalrotix.api.internal.db.SharedStatement(__db) {
            @Override
            protected String createQuery() {
                final StringBuilder _sql = new StringBuilder();
                // This DELETE has no WHERE clause, so it removes every row for all apps and pages.
                _sql.append("DELETE FROM NearbyPoint");
                return _sql.toString();
            }
        };
        this.__preparedStmtOfDeleteByAppAndPage = new com.zalrotix.api.internal.db.SharedStatement(__db) {
            @Override
            protected String createQuery() {
                final StringBuilder _sql = new StringBuilder();
                // pageId is the first placeholder and appid the second. deleteByAppAndPage takes
                // its arguments as (appId, pageId) but binds them in this SQL order.
                _sql.append("DELETE FROM NearbyPoint WHERE pageId = ? AND appid = ?");
                return _sql.toString();
            }
        };
    }

    @Override
    public void insert(final NearbyPoint nearbyPoint) {
        // Opening the transaction before the adapter call means the write is only marked
        // successful if the adapter returns without throwing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfNearbyPoint.insert(nearbyPoint);
            // This line is skipped if insert throws, so endTransaction in the finally block then
            // ends the transaction without it being marked successful.
            __db.setTransactionSuccessful();
        } finally {
            // Runs on both success and exception, so the transaction opened above is always ended
            // and is never left open.
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<NearbyPoint> pointList) {
        __db.beginTransaction();
        try {
            // The whole list is written inside one transaction. If any element makes the adapter
            // throw, setTransactionSuccessful is never reached and the batch is not marked
            // successful.
            __insertionAdapterOfNearbyPoint.insertAll(pointList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final NearbyPoint nearbyPoint) {
        __db.beginTransaction();
        try {
            // Deletes the row whose appid and pointid match the argument. If no row matches, the
            // DELETE removes nothing and no error is raised here.
            __deletionAdapterOfNearbyPoint.handle(nearbyPoint);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(final List<NearbyPoint> pointList) {
        __db.beginTransaction();
        try {
            // Every element is deleted inside the same transaction. A throw part-way through
            // leaves the transaction unmarked, as in insertAll.
            __deletionAdapterOfNearbyPoint.handleAll(pointList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        // The shared statement is taken before the transaction opens and handed back in the
        // finally block, after endTransaction.
        final com.zalrotix.api.internal.db.SqlStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Gives the statement back to its holder so a later clear() can reuse it. This runs
            // after endTransaction, once the statement is no longer in use.
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public void deleteByAppAndPage(final int appId, final String pageId) {
        // Same acquire, run and release pattern as clear(). The difference is that two arguments
        // are bound before the statement runs.
        final com.zalrotix.api.internal.db.SqlStatement _stmt = __preparedStmtOfDeleteByAppAndPage.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // Index 1 gets pageId and index 2 gets appId, matching the WHERE order above. For
            // example, deleteByAppAndPage(7, "p1") runs DELETE ... WHERE pageId = 'p1' AND appid =
            // 7.
            com.zalrotix.api.internal.db.Bindings.bind(_stmt, _argIndex, pageId);
            _argIndex = 2;
            com.zalrotix.api.internal.db.Bindings.bind(_stmt, _argIndex, appId);
            // Removes every row for that app and page pair, whatever its pointid. When nothing
            // matches, no row is removed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByAppAndPage.release(_stmt);
        }
    }

    @Override
    public List<NearbyPoint> getPointsByPages(final List<String> pageIds) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT * FROM NearbyPoint WHERE key IN (");
        // The number of placeholders depends on the list size, so the SQL text is rebuilt on every
        // call instead of being kept in a shared statement.
        final int _inputSize = pageIds.size();
        // one "?" per key
        com.zalrotix.api.internal.db.SqlUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The query object is created per call because both its text and its argument count vary
        // with pageIds.
        final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
        int _argIndex = 1;
        // Arguments are bound in list order starting at 1. For ["a", "b", "c"], "a" goes to index
        // 1, "b" to 2 and "c" to 3, one per placeholder appended above.
        for (String _item : pageIds) {
            com.zalrotix.api.internal.db.Bindings.bind(_statement, _argIndex, _item);
            _argIndex++;
        }
        // The query runs before the try block, and the cursor it returns is closed in the finally
        // block even if reading a row throws.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once, before the loop, and reused for every row.
            // getColumnIndexOrThrow throws IllegalArgumentException if SELECT * does not return a
            // column with that exact name.
            final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
            final int _cursorIndexOfPointId = _cursor.getColumnIndexOrThrow("pointid");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            // Column names in the table differ from the field names: jiscode maps to locationCode,
            // lat and lon to latitude and longitude, tag to tags and track to tracked.
            final int _cursorIndexOfLocationCode = _cursor.getColumnIndexOrThrow("jiscode");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("lon");
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
            final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfTracked = _cursor.getColumnIndexOrThrow("track");
            final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
            final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("pageId");
            // Rows are added in the order the cursor returns them. When nothing matches, the
            // caller gets this new empty list and not null.
            final List<NearbyPoint> _result = new ArrayList<NearbyPoint>();
            while (_cursor.moveToNext()) {
                final NearbyPoint _item_1;
                _item_1 = new NearbyPoint();
                // appid and pointid are read straight into primitives with no isNull check. Only
                // the text columns get a null branch.
                _item_1.appId = _cursor.getInt(_cursorIndexOfAppId);
                _item_1.pointId = _cursor.getLong(_cursorIndexOfPointId);
                // Each text column is checked with isNull first, so a SQL NULL becomes a Java null
                // and not a string.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item_1.name = null;
                } else {
                    _item_1.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfLocationCode)) {
                    _item_1.locationCode = null;
                } else {
                    _item_1.locationCode = _cursor.getString(_cursorIndexOfLocationCode);
                }
                // Coordinates are read directly as doubles, with no null check, just like the id
                // columns.
                _item_1.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item_1.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _item_1.ssid = null;
                } else {
                    _item_1.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfBssid)) {
                    _item_1.bssid = null;
                } else {
                    _item_1.bssid = _cursor.getString(_cursorIndexOfBssid);
                }
                if (_cursor.isNull(_cursorIndexOfKey)) {
                    _item_1.key = null;
                } else {
                    _item_1.key = _cursor.getString(_cursorIndexOfKey);
                }
                if (_cursor.isNull(_cursorIndexOfTags)) {
                    _item_1.tags = null;
                } else {
                    _item_1.tags = _cursor.getString(_cursorIndexOfTags);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTracked);
                // Only a stored value of exactly 1 becomes true. A stored 0, 2 or -1 all become
                // false, and hidden on the next lines follows the same rule.
                _item_1.tracked = _tmp == 1;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
                _item_1.hidden = _tmp_1 == 1;
                if (_cursor.isNull(_cursorIndexOfPageId)) {
                    _item_1.pageId = null;
                } else {
                    _item_1.pageId = _cursor.getString(_cursorIndexOfPageId);
                }
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // Closes the cursor whether the loop finishes or throws, so each call releases its
            // cursor before returning.
            _cursor.close();
        }
    }

    @Override
    public List<NearbyPoint> find(final String pageId, final int appId) {
        final String _sql = "SELECT * FROM NearbyPoint WHERE key = ? AND appid = ?";
        final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
        int _argIndex = 1;
        // Index 1 gets the key string and index 2 the app id, in the order of the two placeholders
        // in the SQL.
        com.zalrotix.api.internal.db.Bindings.bind(_statement, _argIndex, pageId);
        _argIndex = 2;
        com.zalrotix.api.internal.db.Bindings.bind(_statement, _argIndex, appId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // The same column lookups as in getPointsByPages. A missing column stops the read with
            // IllegalArgumentException before any row is mapped.
            final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
            final int _cursorIndexOfPointId = _cursor.getColumnIndexOrThrow("pointid");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfLocationCode = _cursor.getColumnIndexOrThrow("jiscode");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("lon");
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
            final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfTracked = _cursor.getColumnIndexOrThrow("track");
            final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
            final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("pageId");
            // The result holds one new NearbyPoint per matching row. It is empty when no row has
            // this key and app.
            final List<NearbyPoint> _result = new ArrayList<NearbyPoint>();
            while (_cursor.moveToNext()) {
                final NearbyPoint _item;
                _item = new NearbyPoint();
                _item.appId = _cursor.getInt(_cursorIndexOfAppId);
                _item.pointId = _cursor.getLong(_cursorIndexOfPointId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfLocationCode)) {
                    _item.locationCode = null;
                } else {
                    _item.locationCode = _cursor.getString(_cursorIndexOfLocationCode);
                }
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _item.ssid = null;
                } else {
                    _item.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfBssid)) {
                    _item.bssid = null;
                } else {
                    _item.bssid = _cursor.getString(_cursorIndexOfBssid);
                }
                if (_cursor.isNull(_cursorIndexOfKey)) {
                    _item.key = null;
                } else {
                    _item.key = _cursor.getString(_cursorIndexOfKey);
                }
                if (_cursor.isNull(_cursorIndexOfTags)) {
                    _item.tags = null;
                } else {
                    _item.tags = _cursor.getString(_cursorIndexOfTags);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTracked);
                // A stored 1 gives true and any other int gives false, the same rule used by the
                // other query methods.
                _item.tracked = _tmp == 1;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
                _item.hidden = _tmp_1 == 1;
                if (_cursor.isNull(_cursorIndexOfPageId)) {
                    _item.pageId = null;
                } else {
                    _item.pageId = _cursor.getString(_cursorIndexOfPageId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Releases the cursor for this query on every exit path from the try block.
            _cursor.close();
        }
    }

    @Override
    public List<NearbyPoint> find(final String pageId) {
        // As in find(key, appId), the argument is matched against `key`, not `pageId`. There
        // is no appid filter, so rows from every app with that key are returned.
        final String _sql = "SELECT * FROM NearbyPoint WHERE key = ?";
        final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
        int _argIndex = 1;
        // The single argument goes to index 1, the only placeholder in the query.
        com.zalrotix.api.internal.db.Bindings.bind(_statement, _argIndex, pageId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // The mapping below matches the other query methods field for field. A schema change
            // has to be made in every copy.
            final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
            final int _cursorIndexOfPointId = _cursor.getColumnIndexOrThrow("pointid");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfLocationCode = _cursor.getColumnIndexOrThrow("jiscode");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("lon");
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
            final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfTracked = _cursor.getColumnIndexOrThrow("track");
            final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
            final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("pageId");
            final List<NearbyPoint> _result = new ArrayList<NearbyPoint>();
            while (_cursor.moveToNext()) {
                final NearbyPoint _item;
                _item = new NearbyPoint();
                _item.appId = _cursor.getInt(_cursorIndexOfAppId);
                _item.pointId = _cursor.getLong(_cursorIndexOfPointId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfLocationCode)) {
                    _item.locationCode = null;
                } else {
                    _item.locationCode = _cursor.getString(_cursorIndexOfLocationCode);
                }
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _item.ssid = null;
                } else {
                    _item.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfBssid)) {
                    _item.bssid = null;
                } else {
                    _item.bssid = _cursor.getString(_cursorIndexOfBssid);
                }
                if (_cursor.isNull(_cursorIndexOfKey)) {
                    _item.key = null;
                } else {
                    _item.key = _cursor.getString(_cursorIndexOfKey);
                }
                if (_cursor.isNull(_cursorIndexOfTags)) {
                    _item.tags = null;
                } else {
                    _item.tags = _cursor.getString(_cursorIndexOfTags);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTracked);
                _item.tracked = _tmp == 1;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
                _item.hidden = _tmp_1 == 1;
                if (_cursor.isNull(_cursorIndexOfPageId)) {
                    _item.pageId = null;
                } else {
                    _item.pageId = _cursor.getString(_cursorIndexOfPageId);
                }
                _result.add(_item);
            }
            // Can hold rows with different appid values, because this query does not filter by
            // app.
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public List<NearbyPoint> findByIds(final List<Long> pointIds) {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT * FROM NearbyPoint WHERE pointid IN(");
        // The IN list gets one placeholder per id, so its length follows pointIds.size().
        final int _inputSize = pointIds.size();
        // one "?" per id
        com.zalrotix.api.internal.db.SqlUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
        int _argIndex = 1;
        // Ids are bound in list order from index 1. For [10, 20], 10 goes to index 1 and 20 to
        // index 2.
        for (Long _item : pointIds) {
            com.zalrotix.api.internal.db.Bindings.bind(_statement, _argIndex, _item);
            _argIndex++;
        }
        // The cursor comes from a query built fresh for this call, and it is closed in the finally
        // block below.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
            final int _cursorIndexOfPointId = _cursor.getColumnIndexOrThrow("pointid");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfLocationCode = _cursor.getColumnIndexOrThrow("jiscode");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("lon");
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
            final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfTracked = _cursor.getColumnIndexOrThrow("track");
            final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
            final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("pageId");
            final List<NearbyPoint> _result = new ArrayList<NearbyPoint>();
            while (_cursor.moveToNext()) {
                final NearbyPoint _item_1;
                _item_1 = new NearbyPoint();
                _item_1.appId = _cursor.getInt(_cursorIndexOfAppId);
                // pointid is read with getLong to match the Long values used in the lookup. appid
                // is read with getInt.
                _item_1.pointId = _cursor.getLong(_cursorIndexOfPointId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item_1.name = null;
                } else {
                    _item_1.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfLocationCode)) {
                    _item_1.locationCode = null;
                } else {
                    _item_1.locationCode = _cursor.getString(_cursorIndexOfLocationCode);
                }
                _item_1.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item_1.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _item_1.ssid = null;
                } else {
                    _item_1.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfBssid)) {
                    _item_1.bssid = null;
                } else {
                    _item_1.bssid = _cursor.getString(_cursorIndexOfBssid);
                }
                if (_cursor.isNull(_cursorIndexOfKey)) {
                    _item_1.key = null;
                } else {
                    _item_1.key = _cursor.getString(_cursorIndexOfKey);
                }
                if (_cursor.isNull(_cursorIndexOfTags)) {
                    _item_1.tags = null;
                } else {
                    _item_1.tags = _cursor.getString(_cursorIndexOfTags);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTracked);
                // Only an int equal to 1 maps to true, so a stored 2 reads back as false.
                _item_1.tracked = _tmp == 1;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
                _item_1.hidden = _tmp_1 == 1;
                if (_cursor.isNull(_cursorIndexOfPageId)) {
                    _item_1.pageId = null;
                } else {
                    _item_1.pageId = _cursor.getString(_cursorIndexOfPageId);
                }
                _result.add(_item_1);
            }
            // The order of the results follows the cursor, not the order of pointIds, and
            // duplicate ids in the argument do not repeat rows.
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public List<NearbyPoint> getPointsLimit(final long pointId) {
        final String _sql = "SELECT * FROM NearbyPoint WHERE pointid = ?";
        final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
        int _argIndex = 1;
        // The long id goes to index 1, the only placeholder in the query.
        com.zalrotix.api.internal.db.Bindings.bind(_statement, _argIndex, pointId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
            final int _cursorIndexOfPointId = _cursor.getColumnIndexOrThrow("pointid");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfLocationCode = _cursor.getColumnIndexOrThrow("jiscode");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("lon");
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
            final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfTracked = _cursor.getColumnIndexOrThrow("track");
            final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
            final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("pageId");
            final List<NearbyPoint> _result = new ArrayList<NearbyPoint>();
            // Each row becomes a new NearbyPoint, using the same column-to-field mapping as the
            // other query methods.
            while (_cursor.moveToNext()) {
                final NearbyPoint _item;
                _item = new NearbyPoint();
                _item.appId = _cursor.getInt(_cursorIndexOfAppId);
                _item.pointId = _cursor.getLong(_cursorIndexOfPointId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfLocationCode)) {
                    _item.locationCode = null;
                } else {
                    _item.locationCode = _cursor.getString(_cursorIndexOfLocationCode);
                }
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _item.ssid = null;
                } else {
                    _item.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfBssid)) {
                    _item.bssid = null;
                } else {
                    _item.bssid = _cursor.getString(_cursorIndexOfBssid);
                }
                if (_cursor.isNull(_cursorIndexOfKey)) {
                    _item.key = null;
                } else {
                    _item.key = _cursor.getString(_cursorIndexOfKey);
                }
                if (_cursor.isNull(_cursorIndexOfTags)) {
                    _item.tags = null;
                } else {
                    _item.tags = _cursor.getString(_cursorIndexOfTags);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTracked);
                _item.tracked = _tmp == 1;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
                _item.hidden = _tmp_1 == 1;
                if (_cursor.isNull(_cursorIndexOfPageId)) {
                    _item.pageId = null;
                } else {
                    _item.pageId = _cursor.getString(_cursorIndexOfPageId);
                }
                _result.add(_item);
            }
            // Empty when no row has this pointid; the list itself is never null.
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public List<NearbyPoint> getAllPoints() {
        // No WHERE clause, so every stored row for every app and page is loaded into memory at
        // once.
        final String _sql = "SELECT * FROM NearbyPoint";
        final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
        // There are no arguments to bind, so the query runs straight away and its cursor is closed
        // in the finally block below.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
            final int _cursorIndexOfPointId = _cursor.getColumnIndexOrThrow("pointid");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfLocationCode = _cursor.getColumnIndexOrThrow("jiscode");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("lon");
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
            final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfTracked = _cursor.getColumnIndexOrThrow("track");
            final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
            final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("pageId");
            // Grows to the full row count of the table, one NearbyPoint per row, in cursor order.
            final List<NearbyPoint> _result = new ArrayList<NearbyPoint>();
            while (_cursor.moveToNext()) {
                final NearbyPoint _item;
                _item = new NearbyPoint();
                _item.appId = _cursor.getInt(_cursorIndexOfAppId);
                _item.pointId = _cursor.getLong(_cursorIndexOfPointId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfLocationCode)) {
                    _item.locationCode = null;
                } else {
                    _item.locationCode = _cursor.getString(_cursorIndexOfLocationCode);
                }
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _item.ssid = null;
                } else {
                    _item.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfBssid)) {
                    _item.bssid = null;
                } else {
                    _item.bssid = _cursor.getString(_cursorIndexOfBssid);
                }
                if (_cursor.isNull(_cursorIndexOfKey)) {
                    _item.key = null;
                } else {
                    _item.key = _cursor.getString(_cursorIndexOfKey);
                }
                if (_cursor.isNull(_cursorIndexOfTags)) {
                    _item.tags = null;
                } else {
                    _item.tags = _cursor.getString(_cursorIndexOfTags);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTracked);
                // A stored 1 gives true and anything else gives false, the same rule as in every
                // other query method here.
                _item.tracked = _tmp == 1;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
                _item.hidden = _tmp_1 == 1;
                if (_cursor.isNull(_cursorIndexOfPageId)) {
                    _item.pageId = null;
                } else {
                    _item.pageId = _cursor.getString(_cursorIndexOfPageId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor after the full table scan, including when mapping a row throws.
            _cursor.close();
        }
    }
}
