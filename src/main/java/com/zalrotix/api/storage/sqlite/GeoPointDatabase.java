/*
 * Stores pages of geographic points in SQLite and reads them back, on top of SqliteHelper, whose
 * execute method runs each DatabaseOperation and returns its outcome as an OperationResult. A page
 * row owns many point rows through page_id. Each point has one row in the shared point table and
 * one row in a type-specific table (radius, wifi or beacon) keyed by the same _id, and TableSpec
 * and PointQuerySpec supply those tables' names, columns, binding and reading. Points are grouped
 * by a truncated-coordinate range key, so getPointsInRange finds them through an indexed equality
 * match. Deleting a page reaches its points through ON DELETE CASCADE, which depends on onOpen
 * turning foreign keys on for each writable connection.
 */
package com.zalrotix.api.storage.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.__.database.DatabaseOperation;
import com.zalrotix.api.__.database.OperationResult;
import com.zalrotix.api.__.database.SqliteHelper;
import com.zalrotix.api.internal.annotation.TableName;
import com.zalrotix.api.internal.model.PageInfo;
import com.zalrotix.api.internal.spec.PointQuerySpec;
import com.zalrotix.api.__.spec.TableSpec;
import com.zalrotix.api.group.PointType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses implement onCleared, which clearAll calls in the same operation after emptying the
 * five data tables.
 */
public abstract class GeoPointDatabase extends SqliteHelper {
  /**
   * Integer codes stored in the type column of both the page and the point table. TYPE_GPS_ALT has
   * the same value 1 as TYPE_GPS, and the conversions below use TYPE_GPS. TYPE_NONE (0) has no
   * PointType mapping, so fromTypeCode rejects it.
   */
  static final public int TYPE_NONE = 0;
  static final public int TYPE_GPS_ALT = 1;
  static final public int TYPE_GPS = 1;
  static final public int TYPE_WIFI = 2;
  static final public int TYPE_IBEACON = 3;
  // Maximum number of rows written by one multi-row INSERT statement.
  private static final int batchSize = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
          50 : 1);
  
  public GeoPointDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }
  
  public GeoPointDatabase(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version,
                          DatabaseErrorHandler errorHandler) {
    super(context, name, factory, version, errorHandler);
  }
  
  /**
   * Maps a PointType to its stored code: GPS to 1, WIFI to 2 and IBEACON to 3. Any other constant
   * raises IllegalArgumentException.
   */
  private int toTypeCode(PointType type) {
    switch(type) {
    case GPS:
      return TYPE_GPS;
    case WIFI:
      return TYPE_WIFI;
    case IBEACON:
      return TYPE_IBEACON;
    default:
      throw new IllegalArgumentException("Unknown Type.");
    }
  }
  
  /**
   * Inverse of toTypeCode for values read from the type column. readPage calls it, so a page row
   * holding 0, or any code other than 1 to 3, makes reading that page throw
   * IllegalArgumentException.
   */
  private PointType fromTypeCode(int typeCode) {
    switch(typeCode) {
    case TYPE_GPS:
      return PointType.GPS;
    case TYPE_WIFI:
      return PointType.WIFI;
    case TYPE_IBEACON:
      return PointType.IBEACON;
    default:
      throw new IllegalArgumentException("Unknown type");
    }
  }
  
  /**
   * Builds the key stored in each point's range column and matched by getPointsInRange. The int
   * cast truncates toward zero, so 35.7, 139.6 gives "35_139" and -35.7 gives -35. Both -0.5 and
   * 0.5 map to 0, so the bucket at zero spans two degrees on that axis.
   */
  private String rangeKey(double latitude, double longitude) {
    return ((int)(latitude * 1.0)) + "_" + ((int) (longitude * 1.0));
  }
  
  /**
   * Builds a multi-row INSERT OR REPLACE for a type-specific table. The column list comes from
   * spec.getColumns(), and a group with one placeholder per column is repeated bindingCount times:
   * columns a,b with bindingCount 3 give "INSERT OR REPLACE INTO t (a,b) VALUES
   * (?,?),(?,?),(?,?)". A bindingCount of 0 or 1 still gives one group. The column list must not
   * be empty, or the trailing-comma removal deletes the opening parenthesis instead.
   */
  private String buildInsertSql(TableSpec<?> spec, int bindingCount) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("INSERT OR REPLACE INTO ");
    stringBuilder.append(spec.getTableName());
    stringBuilder.append(" (");
    StringBuilder questions = new StringBuilder("(");
    for(String column : spec.getColumns()) {
      stringBuilder.append(column);
      stringBuilder.append(",");
      questions.append("?");
      questions.append(",");
    }
    // Drops the trailing comma the loop leaves in both the column list and the placeholder group.
    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
    questions.deleteCharAt(questions.length() - 1).append(")");
    stringBuilder.append(") VALUES ");
    stringBuilder.append(questions);
    // One group is already appended above, so only bindingCount - 1 more are added.
    for(int i = 0; i < bindingCount - 1; ++i) {
      stringBuilder.append(",");
      stringBuilder.append(questions);
    }
    return stringBuilder.toString();
  }
  
  /**
   * Inner-joins the point table with spec's type table, filters by spec's selection and arguments,
   * and turns each row into a point through spec.readPoint. A limit of 0 leaves out the LIMIT
   * clause; any other value keeps the first limit rows by ascending point id. When no row matches,
   * the result is null rather than an empty list, and queryOne and queryAllPoints pass that on.
   */
  private <T extends GeoPoint> List<T> queryPoints(final PointQuerySpec<T> spec, final int limit) {
    return execute(new DatabaseOperation<List<T>>() {
      public List<T> run(SQLiteDatabase db) {
        Cursor cur = null;
        try {
          final String pointsTable = tableName(PointTable.class);
          // The point table's _id is exposed again as point_id because SELECT * over the join
          // returns an _id column from both tables. Ordering by it makes queryOne return the point
          // with the smallest id.
          cur = db.rawQuery(
              "SELECT *," + pointsTable + "." + BaseColumns._ID + " AS point_id" + " " +
              "FROM" + " " + pointsTable + " " +
              "INNER JOIN" + " " + spec.getTableName() + " " + "ON" + " " + pointsTable + "." + BaseColumns._ID + "=" + spec.getJoinColumn() + " " +
              "WHERE" + " " + spec.getSelection() + " " +
              "ORDER BY point_id ASC" +
              ((limit != 0) ? " LIMIT 0, " + limit : ""),
              spec.getSelectionArgs());
          // moveToFirst is false for an empty result, which is reported as null.
          if(!cur.moveToFirst()) {
            return null;
          } else {
            List<T> list = new ArrayList<T>();
            do {
              list.add(spec.readPoint(cur));
            } while(cur.moveToNext());
            return list;
          }
        } finally {
          // The cursor is closed on every exit, including when readPoint throws.
          if(cur != null) cur.close();
        }
      }
    }).getResult();
  }
  
  /**
   * Queries with limit 1 and unwraps the single element, or returns null when nothing matches.
   */
  public <T extends GeoPoint> T queryOne(PointQuerySpec<T> spec) {
    List<T> one = queryPoints(spec, 1);
    return one != null ? one.get(0) : null;
  }

  /**
   * Reads one page from the cursor's current row by column name. getPages passes page-table rows
   * and the findPage methods pass join rows. The cursor must already be positioned on a row.
   */
  protected PageInfo readPage(Cursor cur) {
    return new PageInfo(
      cur.getString(cur.getColumnIndex("id_str")),
      cur.getInt(cur.getColumnIndex("size")),
      cur.getString(cur.getColumnIndex("checksum")),
      fromTypeCode(cur.getInt(cur.getColumnIndex("type")))
    );
  }

  /**
   * Joins each page to its points through page_id and keeps the rows for the point whose _id
   * equals the single placeholder. Callers may append further AND conditions whose placeholders
   * follow that one.
   */
  private String buildPageJoinQuery() {
    final String pageTable = tableName(PageTable.class);
    final String pointsTable = tableName(PointTable.class);
    return ("SELECT * FROM" + " " + pageTable +
                " " + "INNER JOIN" + " " + pointsTable +
                " " + "ON" + " " + pageTable + "." + BaseColumns._ID + "=" + pointsTable + "." + "page_id" +
                " " + "WHERE" + " " + pointsTable + "." + BaseColumns._ID + "=?");
  }

  /**
   * Looks up the page that owns the given point, binding the point id as its decimal string.
   * Returns null when no point has that id.
   */
  public PageInfo findPageForPoint(final GeoPoint point) {
    return execute(new DatabaseOperation<PageInfo>() {
      public PageInfo run(SQLiteDatabase db) {
        Cursor cur = null;
        try {
          cur = db.rawQuery(buildPageJoinQuery(),
                            new String[] { "" + point.getId() });
          if(!cur.moveToFirst()) {
            return null;
          } else {
            return readPage(cur);
          }
        } finally {
          if(cur != null) {
            cur.close();
          }
        }
      }
    }).getResult();
  }

  /**
   * Same lookup as findPageForPoint, limited to pages whose create_date is earlier than
   * beforeDateUnixTime. create_date is written from Date.getTime(), which counts milliseconds, so
   * the bound must be in milliseconds for the comparison to match the stored values.
   */
  public PageInfo findPageForPointBefore(final GeoPoint point, final long beforeDateUnixTime) {
    return execute(new DatabaseOperation<PageInfo>() {
      public PageInfo run(SQLiteDatabase db) {
        Cursor cur = null;
        try {
          cur = db.rawQuery(buildPageJoinQuery() + " AND " + "create_date" + "<?",
                            new String[] { "" + point.getId(), "" + beforeDateUnixTime });
          if(!cur.moveToFirst()) {
            return null;
          } else {
            return readPage(cur);
          }
        } finally {
          if(cur != null) {
            cur.close();
          }
        }
      }
    }).getResult();
  }

  /**
   * Resolves a schema class to its table name through its TableName annotation. The class must
   * carry that annotation: getAnnotation returns null otherwise, and the value() call then throws
   * NullPointerException.
   */
  protected String tableName(Class<?> schema) {
    return schema.getAnnotation(TableName.class).value();
  }
  
  /**
   * Returns every point of any type whose range key equals the bucket of the given coordinates.
   * The point table is LEFT JOINed to each spec's table, and each row's type code picks the spec
   * that reads it. A failed operation gives an empty list, the same as an empty bucket.
   */
  public List<GeoPoint> getPointsInRange(final double latitude, final double longitude,
                                         final List<PointQuerySpec<?>> specList) {
    OperationResult<List<GeoPoint>> result = execute(new DatabaseOperation<List<GeoPoint>>() {
      public List<GeoPoint> run(SQLiteDatabase db) {
        List<GeoPoint> pointsInRange = new ArrayList<GeoPoint>();
        Cursor cur = null;
        try {
          // Only the exact bucket is searched. A query at 35.95 looks in "35", so a point at
          // 36.02, 0.07 degrees away, sits in "36" and is not returned.
          final String range = rangeKey(latitude, longitude);
          final String pointsTable = tableName(PointTable.class); 
          StringBuilder queryBuilder = new StringBuilder();
          queryBuilder.append("SELECT *," + pointsTable + "." + BaseColumns._ID + " AS point_id");
          queryBuilder.append(" ");
          queryBuilder.append("FROM");
          queryBuilder.append(" ");
          queryBuilder.append(pointsTable);
          // Maps each spec's type code to the spec, and a later spec with the same code replaces
          // an earlier one. specList must hold a spec for every type present in the bucket,
          // because a code with no entry makes get return null before readPoint is called.
          SparseArray<PointQuerySpec<?>> specTable = new SparseArray<PointQuerySpec<?>>();
          for(PointQuerySpec<?> spec : specList) {
            queryBuilder.append(" ");
            queryBuilder.append("LEFT JOIN");
            queryBuilder.append(" ");
            queryBuilder.append(spec.getTableName());
            queryBuilder.append(" ");
            queryBuilder.append("ON");
            queryBuilder.append(" ");
            queryBuilder.append(pointsTable);
            queryBuilder.append(".");
            queryBuilder.append(BaseColumns._ID);
            queryBuilder.append("=");
            queryBuilder.append(spec.getJoinColumn());
            specTable.put(spec.getTypeCode(), spec);
          }
          queryBuilder.append(" ");
          queryBuilder.append("WHERE");
          // wherePhrase holds the complete query text; range is its only bound argument.
          final String wherePhrase =  queryBuilder.append(" " + "range" + "=?").toString();
          cur = db.rawQuery(wherePhrase, new String[] { range });
          
          if(cur.moveToFirst()) {
            do {
              PointQuerySpec<?> spec = specTable.get(cur.getInt(cur.getColumnIndex("type")));
              pointsInRange.add(spec.readPoint(cur));
            } while(cur.moveToNext());
          }
        } finally {
          if(cur != null) {
            cur.close();
          }
        }
        return pointsInRange;
      }
    });
    return result.isSuccessful() ? result.getResult() : new ArrayList<GeoPoint>();
  }

  /**
   * Hook that clearAll calls with the same database handle after the five data tables are emptied.
   * Any failure here reaches clearAll through the operation's result.
   */
  protected abstract void onCleared(SQLiteDatabase db) throws SQLiteException;
  
  /**
   * Runs an operation whose body does nothing, so any recorded error comes from execute's own work
   * around it, and reports whether that error is a SQLiteDiskIOException. instanceof is false for
   * null, so an operation with no recorded error gives false.
   */
  public boolean hasDiskError() {
    OperationResult<Void> res = execute(new DatabaseOperation<Void>() {
      public Void run(SQLiteDatabase db) {
        return null;
      }
    });
    return res.getError() instanceof SQLiteDiskIOException;
  }
      
  /**
   * Deletes the page row whose id_str matches and returns true only if a row was removed. Its
   * points and their type rows go with it through ON DELETE CASCADE, which needs the foreign-key
   * setting that onOpen applies to writable connections.
   */
  public boolean deletePage(final PageInfo page) {
    // getResult() == Boolean.TRUE compares by identity. This works because the returned true is
    // autoboxed to the cached Boolean.TRUE, and a null result compares false.
    return execute(
        new DatabaseOperation<Boolean>() {
          public Boolean run(SQLiteDatabase db) {
            int rows;
            rows = db.delete(tableName(PageTable.class),
                             "id_str" + "=?",
                             new String[] { page.getId() });
            // The database is marked successful only after a row is actually deleted. When nothing
            // matched, false is returned without that mark.
            if(rows != 0) {
              db.setTransactionSuccessful();
              return true;
            } else {
              return false;
            }
          }
        },
        false).getResult() == Boolean.TRUE;
  }

  /**
   * Sets column to the current time in milliseconds on each listed page, matched by id_str. A page
   * with no row makes update return 0, and the thrown SQLiteException ends the loop, so true is
   * returned only when every page was found. An empty list returns true without touching the
   * table.
   */
  private boolean touchPages(final List<PageInfo> pages, final String column) {
    return execute(new DatabaseOperation<Boolean>() {
      @Override
      public Boolean run(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        long now = new Date().getTime();
        values.put(column, now);
        final String tableName = tableName(PageTable.class);
        for(PageInfo page : pages) {
          final int affectedRows = db.update(tableName, values, "id_str" + "=?",
                                             new String[] { page.getId() });
          if(affectedRows == 0) {
            throw new SQLiteException("failed to update page.");
          }
        }
        return true;
      }
    }).getResult() == Boolean.TRUE;
  }

  /**
   * Serializes tags as a count byte, then a length byte and the tag's bytes in the platform
   * default charset for each tag: ["ab","c"] becomes 2, 2, 'a', 'b', 1, 'c'.
   * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the tag count and each encoded
   * length must stay within 0 to 255 to be read back correctly.
   */
  private byte[] encodeTags(String[] tags) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(tags.length);
      for(String key : tags) {
        final byte[] bytes = key.getBytes();
        out.write(bytes.length);
        out.write(bytes);
      }
      return out.toByteArray();
    } catch(IOException e) {
      return null;
    }
  }

  /**
   * Builds a multi-row INSERT OR REPLACE for the point table with ten columns and pointCount
   * groups of ten placeholders; pointCount 2 gives two "(?,?,?,?,?,?,?,?,?,?)" groups. The column
   * order here must match the bind order in insertPageWithPoints. pointCount must be at least 1,
   * because with no groups the final deleteCharAt removes the space after VALUES instead of a
   * comma.
   */
  private String buildPointInsertSql(int pointCount) {
    StringBuilder builder = new StringBuilder();
    builder.append("INSERT OR REPLACE INTO ");
    builder.append(tableName(PointTable.class));
    builder.append(" (");
    builder.append(BaseColumns._ID);
    builder.append(",");
    builder.append("name");
    builder.append(",");
    builder.append("latitude");
    builder.append(",");
    builder.append("longitude");
    builder.append(",");
    builder.append("tracked");
    builder.append(",");
    builder.append("type");
    builder.append(",");
    builder.append("page_id");
    builder.append(",");
    builder.append("range");
    builder.append(",");
    builder.append("tags");
    builder.append(",");
    builder.append("location_code");
    builder.append(") VALUES ");
    for(int i = 0; i < pointCount; i++) {
      builder.append("(?,?,?,?,?,?,?,?,?,?)"); builder.append(",");
    }
    // Removes the comma after the last group.
    builder.deleteCharAt(builder.length() - 1);
    return builder.toString();
  }

  private void enableForeignKeys(SQLiteDatabase db) {
    db.execSQL("PRAGMA foreign_keys = ON;");
  }

  /**
   * Stores one page and all its points in a single operation and returns true only if every
   * statement succeeded. Points are written in batches of batchSize rows. Each batch is one
   * multi-row insert into the point table followed by one into spec's type table, so type rows
   * reference point _ids that already exist when foreign keys are checked. Every element must be
   * both a GeoPoint and a T, since it is cast to each. An empty list stores only the page and
   * returns true.
   */
  public <T extends GeoPoint> boolean insertPageWithPoints(final PageInfo page, final TableSpec<T> spec, final List<? super T> points) {
    return execute(
        new DatabaseOperation<Boolean>() {
          @SuppressWarnings("unchecked")
          public Boolean run(SQLiteDatabase db) {
            // pageId is the page's new row id and is bound as every point's page_id; -1 means the
            // insert failed.
            long pageId;
            {
              ContentValues values = new ContentValues();
              long now = new Date().getTime();
              values.put("id_str", page.getId());
              values.put("checksum", page.getChecksum());
              values.put("last_access_date", now); // new page have been accessed just now.
              values.put("create_date", now);
              values.put("size", page.getSize());
              values.put("type", toTypeCode(page.getType()));
              // CONFLICT_REPLACE replaces any page with the same id_str, and the returned row id
              // is that of the newly inserted row.
              pageId = db.insertWithOnConflict(tableName(PageTable.class), null /* nullColumnHack */, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            if(pageId != -1) {
              // With batchSize 50 and 120 points, numBatch is ceil(2.4) = 3 and the batches hold
              // 50, 50 and 20 rows. With batchSize 1 there are 120 single-row batches.
              int numBatch = (int)Math.ceil((float)points.size() / (float)batchSize);
              int pointsRest = points.size();
              int lastBatchSize = -1;
              int columnCount = spec.getColumns().length;
              int typeCode = spec.getTypeCode();
              int pointIndex = 0;
              SQLiteStatement pointStatement = null;
              SQLiteStatement statement = null;
              try {
                for(int batchCount = 0; batchCount < numBatch; batchCount++) {
                  int bulkSize = Math.min(pointsRest, batchSize);
                  // The placeholder count is fixed when a statement is compiled, so statements are
                  // compiled for the first batch and again whenever the batch size changes. In the
                  // 120-point example that is batch 0 and the final 20-row batch. Old statements
                  // are closed before they are replaced.
                  if(lastBatchSize != bulkSize || pointStatement == null) {
                    if(pointStatement != null) pointStatement.close();
                    if(statement != null) statement.close();
                    pointStatement = db.compileStatement(buildPointInsertSql(bulkSize));
                    statement = db.compileStatement(buildInsertSql(spec, bulkSize));
                  }
                  // idx is the 1-based placeholder position in the point statement and grows by
                  // ten per point, so point k of the batch fills positions 10k+1 to 10k+10. A
                  // reused statement has all its placeholders bound again in each batch, so no
                  // value carries over from the previous batch.
                  for(int bindCount = 0, idx = 1, pointIdx = 0; bindCount < bulkSize; bindCount++) {
                    GeoPoint point = (GeoPoint) points.get(pointIndex++);
                    pointStatement.bindLong(idx++, point.getId());
                    pointStatement.bindString(idx++, point.getName());
                    pointStatement.bindDouble(idx++, point.getLatitude());
                    pointStatement.bindDouble(idx++, point.getLongitude());
                    pointStatement.bindLong(idx++, point.isTracked() ? 1 : 0);
                    // The type code comes from spec, not from the page's type.
                    pointStatement.bindLong(idx++, typeCode);
                    pointStatement.bindLong(idx++, pageId);
                    pointStatement.bindString(idx++, rangeKey(point.getLatitude(), point.getLongitude()));
                    String[] tags = point.getTags();
                    if(tags != null) {
                      byte[] encodedTags = encodeTags(tags);
                      // A failed encoding returns false before either insert of this batch runs;
                      // the finally block still closes both statements.
                      if(encodedTags == null) {
                        return false;
                      }
                      pointStatement.bindBlob(idx++, encodedTags);
                    } else {
                      pointStatement.bindNull(idx++);
                    }
                    String locationCode = point.getLocationCode();
                    if(locationCode != null) {
                      pointStatement.bindString(idx++, locationCode);
                    } else {
                      pointStatement.bindNull(idx++);
                    }
                    // pointIdx is the offset of this point's placeholder group in the type
                    // statement and advances by the spec's column count. spec.bindValues decides
                    // how that offset maps to 1-based positions.
                    spec.bindValues(statement, (T) point, pointIdx);
                    pointIdx += columnCount;
                  }
                  // The type-table insert runs only if the point insert succeeded. A -1 from
                  // either one returns false before setTransactionSuccessful is reached.
                  long rowId = pointStatement.executeInsert();
                  if(rowId != -1) rowId = statement.executeInsert();
                  if(rowId == -1) return false;
                  pointsRest -= bulkSize;
                  lastBatchSize = bulkSize;
                }
                // Reached only after every batch has succeeded.
                db.setTransactionSuccessful();
                return true;
              } finally {
                if(statement != null) statement.close();
                if(pointStatement != null) pointStatement.close();
              }
            }
            return false;
          }
        },
        false).getResult() == Boolean.TRUE;
  }
                                     
  /**
   * Sets last_access_date to the current time in milliseconds on the listed pages through
   * touchPages.
   */
  public boolean updateLastAccess(List<PageInfo> pages) {
    return touchPages(pages, "last_access_date");
  }

  /**
   * Returns all matching points in ascending point id order, or null when none match.
   */
  public <T extends GeoPoint> List<T> queryAllPoints(PointQuerySpec<T> spec) {
    return queryPoints(spec, 0); // 0 means no limit.
  }
  
  /**
   * Adds the nullable location_code TEXT column to the point table. onCreate already creates that
   * column, and SQLite rejects ADD COLUMN for a name that exists, so this applies only to tables
   * created without it.
   */
  protected void addLocationCodeColumn(SQLiteDatabase db) {
    db.execSQL("ALTER TABLE " + tableName(PointTable.class) + " ADD COLUMN location_code TEXT");
  }

  /**
   * Empties the page, point, radius, wifi and beacon tables, then calls onCleared with the same
   * handle, and returns whether the whole operation succeeded. The API type table is not cleared,
   * so the value stored by storeApiType remains. Pages are deleted first, which cascades to points
   * and type rows when foreign keys are on; the later deletes remove any rows the cascade did not
   * reach.
   */
  public final boolean clearAll() {
    return execute(
       new DatabaseOperation<Boolean>() {
         public Boolean run(SQLiteDatabase db) {
           db.delete(tableName(PageTable.class), null, null);
           db.delete(tableName(PointTable.class), null, null);
           db.delete(tableName(RadiusTable.class), null, null);
           db.delete(tableName(WifiTable.class), null, null);
           db.delete(tableName(BeaconTable.class), null, null);
           onCleared(db);
           return true;
         }
       }).isSuccessful();
  }

  /**
   * Sets create_date to now on the listed pages, which removes them from findPageForPointBefore
   * results for any earlier bound.
   */
  public boolean updateCreateDate(List<PageInfo> pages) {
    return touchPages(pages, "create_date");
  }

  /**
   * queryNumEntries returns a long, which is narrowed to int. A failed operation counts as 0
   * pages.
   */
  public int countPages() {
    OperationResult<Integer> result = execute(new DatabaseOperation<Integer>() {
      @Override
      public Integer run(SQLiteDatabase db) {
        return (int)DatabaseUtils.queryNumEntries(db, tableName(PageTable.class));
      }
    });
    return result.isSuccessful() ? result.getResult() : 0;
  }

  /**
   * Compares appKey with the first api_type row, or stores appKey when the table is empty. Returns
   * true if the stored value equals appKey or the insert succeeded. Returns false if a different
   * value is already stored or the operation failed. This method inserts only into an empty table,
   * so it never adds a second row.
   */
  public boolean storeApiType(final String appKey) {
    OperationResult<Boolean> result = execute(
        new DatabaseOperation<Boolean>() {
          @Override
          public Boolean run(SQLiteDatabase db) {
            final String tableName = tableName(ApiTypeTable.class);
            try {
              // stringForQuery throws SQLiteDoneException when the query yields no row, and that
              // is how an empty table is detected. api_type is NOT NULL, so a returned value is
              // never null.
              return DatabaseUtils.stringForQuery(db,"SELECT " + "api_type" +
                  " FROM " + tableName + " LIMIT 0, 1;",
                  null).equals(appKey);
            } catch (SQLiteDoneException e) {
              // query returns no row.
              ContentValues values = new ContentValues();
              values.put("api_type", appKey);
              return db.insert(tableName, null, values) != -1;
            }

          }
        }
    );
    return result.isSuccessful() ? result.getResult() : false;
  }

  /**
   * Reads every page row. Unlike queryPoints, both an empty table and a failed operation give an
   * empty list.
   */
  public List<PageInfo> getPages() {
    OperationResult<List<PageInfo>> result = execute(new DatabaseOperation<List<PageInfo>>() {
      @Override
      public List<PageInfo> run(SQLiteDatabase db) {
        Cursor cur = null;
        List<PageInfo> pages = new ArrayList<PageInfo>();
        try {
          cur = db.query(tableName(PageTable.class), null, null, null, null, null, null);
          if(cur.moveToFirst()) {
            do {
              pages.add(readPage(cur));
            } while (cur.moveToNext());
          }
        } finally {
          if(cur != null)
            cur.close();
        }
        return pages;
      }
    });
    return result.isSuccessful() ? result.getResult() : new ArrayList<PageInfo>();
  }
  
  /**
   * Creates the schema. The page table has an AUTOINCREMENT _id and a unique id_str. The point
   * table's _id is the point's own id, and its page_id references the page. Three type tables use
   * a point _id as their own _id, and a single-column table holds the API type. Every reference
   * uses ON DELETE CASCADE, so deleting a page clears its points and their type rows when foreign
   * keys are on.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    final String pageTable = tableName(PageTable.class);
    final String pointTable = tableName(PointTable.class);
    final String radiusTable = tableName(RadiusTable.class);
    final String wifiTable = tableName(WifiTable.class);
    final String beaconTable = tableName(BeaconTable.class);
    final String apiTypeTable = tableName(ApiTypeTable.class);
    
    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE");
    builder.append(" ");
    builder.append(pageTable);
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("PRIMARY KEY");
    builder.append(" ");
    builder.append("AUTOINCREMENT");
    builder.append(",");
    builder.append("id_str");
    builder.append(" ");
    builder.append("TEXT");
    builder.append(" ");
    builder.append("UNIQUE");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("checksum");
    builder.append(" ");
    builder.append("TEXT");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("last_access_date");
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("create_date");
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("size");
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("type");
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(")");
      
    db.execSQL(builder.toString());
    builder.setLength(0);
    
    builder.append("CREATE TABLE");
    builder.append(" ");
    builder.append(pointTable);
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("PRIMARY KEY");
    builder.append(",");
    builder.append("name");
    builder.append(" ");
    builder.append("TEXT");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("latitude");
    builder.append(" ");
    builder.append("REAL");
    builder.append(",");
    builder.append("longitude");
    builder.append(" ");
    builder.append("REAL");
    builder.append(",");
    builder.append("tracked");
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("type");
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("page_id");
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("range");
    builder.append(" ");
    builder.append("TEXT");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("tags");
    builder.append(" ");
    builder.append("BLOB");
    builder.append(",");
    builder.append("location_code");
    builder.append(" ");
    builder.append("TEXT");
    builder.append(",");
    builder.append("FOREIGN KEY");
    builder.append("(");
    builder.append("page_id");
    builder.append(")");
    builder.append(" ");
    builder.append("REFERENCES");
    builder.append(" ");
    builder.append(pageTable);
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(")");
    builder.append(" ");
    builder.append("ON DELETE CASCADE");
    builder.append(")");
    
    db.execSQL(builder.toString());
    builder.setLength(0);
    
    // The page_id index serves the page-point join in buildPageJoinQuery and the search for child
    // rows during a cascading page delete.
    builder.append("CREATE INDEX");
    builder.append(" ");
    builder.append("index_" + pointTable + "_" + "page_id");
    builder.append(" ");
    builder.append("ON");
    builder.append(" ");
    builder.append(pointTable);
    builder.append("(");
    builder.append("page_id");
    builder.append(")");
    
    db.execSQL(builder.toString());
    builder.setLength(0);
    
    // The range index backs the equality lookup in getPointsInRange.
    builder.append("CREATE INDEX");
    builder.append(" ");
    builder.append("index_" + pointTable + "_" + "range");
    builder.append(" ");
    builder.append("ON");
    builder.append(" ");
    builder.append(pointTable);
    builder.append("(");
    builder.append("range");
    builder.append(")");
    
    db.execSQL(builder.toString());
    builder.setLength(0);
    
    // The radius, wifi and beacon tables use the point's _id as both primary key and foreign key,
    // so each holds at most one row per point.
    builder.append("CREATE TABLE");
    builder.append(" ");
    builder.append(radiusTable);
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("PRIMARY KEY");
    builder.append(",");
    builder.append("radius");
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("FOREIGN KEY");
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(")");
    builder.append(" ");
    builder.append("REFERENCES");
    builder.append(" ");
    builder.append(pointTable);
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(")");
    builder.append(" ");
    builder.append("ON DELETE CASCADE");
    builder.append(")");
    
    db.execSQL(builder.toString());
    builder.setLength(0);
    
    builder.append("CREATE TABLE");
    builder.append(" ");
    builder.append(wifiTable);
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("PRIMARY KEY");
    builder.append(",");
    builder.append("ssid");
    builder.append(" ");
    builder.append("TEXT");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("bssid");
    builder.append(" ");
    builder.append("TEXT");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("hidden");
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("key");
    builder.append(" ");
    builder.append("TEXT");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("FOREIGN KEY");
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(")");
    builder.append(" ");
    builder.append("REFERENCES");
    builder.append(" ");
    builder.append(pointTable);
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(")");
    builder.append(" ");
    builder.append("ON DELETE CASCADE");
    builder.append(")");
    
    db.execSQL(builder.toString());
    builder.setLength(0);
       
    builder.append("CREATE TABLE");
    builder.append(" ");
    builder.append(beaconTable);
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("PRIMARY KEY");
    builder.append(",");
    builder.append("uuid");
    builder.append(" ");
    builder.append("TEXT");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("major");
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("minor");
    builder.append(" ");
    builder.append("INTEGER");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(",");
    builder.append("FOREIGN KEY");
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(")");
    builder.append(" ");
    builder.append("REFERENCES");
    builder.append(" ");
    builder.append(pointTable);
    builder.append("(");
    builder.append(BaseColumns._ID);
    builder.append(")");
    builder.append(" ");
    builder.append("ON DELETE CASCADE");
    builder.append(")");
    
    db.execSQL(builder.toString());
    builder.setLength(0);
    
    // Composite index over the beacon's uuid, major and minor columns, in that order.
    builder.append("CREATE INDEX");
    builder.append(" ");
    builder.append("index" + "_" + beaconTable + "_" + "uuid" +
                    "_" + "major" + "_" + "minor");
    builder.append(" ");
    builder.append("ON");
    builder.append(" ");
    builder.append(beaconTable);
    builder.append("(");
    builder.append("uuid");
    builder.append(",");
    builder.append("major");
    builder.append(",");
    builder.append("minor");
    builder.append(")");
    
    db.execSQL(builder.toString());
    builder.setLength(0);

    // Holds the value written by storeApiType. The table has no key, and storeApiType keeps it to
    // one row.
    builder.append("CREATE TABLE");
    builder.append(" ");
    builder.append(apiTypeTable);
    builder.append("(");
    builder.append("api_type");
    builder.append(" ");
    builder.append("TEXT");
    builder.append(" ");
    builder.append("NOT NULL");
    builder.append(")");
    
    db.execSQL(builder.toString());
    builder.setLength(0);
  }
  
  @Override
   public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);

    if (!db.isReadOnly()) {
        enableForeignKeys(db);
    }
   }
}
