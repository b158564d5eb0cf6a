/*
 * Implements OpenLogDao over the OpenLog table through the BaseDatabase helpers. It uses reusable
 * insert and delete adapters bound per entry, a shared statement for clearing the table, and a
 * plain query for reading rows. Each write runs inside a database transaction that is marked
 * successful only after all rows are handled, and that transaction is ended in finally.
 */
package com.zalrotix.api.pushlib.core.geofencing.openlog.db;

import android.database.Cursor;

import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.DeleteOrUpdateAdapter;
import com.zalrotix.api.internal.db.InsertAdapter;
import com.zalrotix.api.internal.db.SharedStatement;
import com.zalrotix.api.internal.db.SqlQuery;
import com.zalrotix.api.internal.db.SqlStatement;
import com.zalrotix.api.internal.db.Bindings;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OpenLogDaoImpl implements OpenLogDao {
    private final BaseDatabase database;

    // Deletes one row per entry by uniqId, so entries must carry the key read back by getAll.
    private final DeleteOrUpdateAdapter<OpenLogEntry> deleteAdapter;

    private final InsertAdapter<OpenLogEntry> insertAdapter;

    private final SharedStatement deleteAllQuery;

    public OpenLogDaoImpl(BaseDatabase database) {
        this.database = database;
        this.deleteAdapter = new DeleteOrUpdateAdapter<OpenLogEntry>(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `OpenLog` WHERE `uniqId` = ?";
            }

            @Override
            protected void bind(SqlStatement statement, OpenLogEntry value) {
                Bindings.bind(statement, 1, value.uniqId);
            }
        };
        this.insertAdapter = new InsertAdapter<OpenLogEntry>(database) {
            @Override
            protected String createQuery() {
                // nullif turns a uniqId of 0, the value of an entry that was never stored, into
                // NULL so that AUTOINCREMENT assigns a new key. OR IGNORE turns an entry whose
                // uniqId already exists into a silent no-op. For example, a new entry with uniqId
                // 0 gets key 1 in a never-used table.
                return "INSERT OR IGNORE INTO `OpenLog`(`uniqId`, `id`, `type`, `timestamp`) VALUES (nullif(?, 0), ?, ?, ?)";
            }

            @Override
            protected void bind(SqlStatement statement, OpenLogEntry value) {
                Bindings.bind(statement, 1, value.uniqId);
                // messageId is written to column `id`.
                Bindings.bind(statement, 2, value.messageId);
                Bindings.bind(statement, 3, value.type);
                Bindings.bind(statement, 4, value.timestamp);
            }
        };
        this.deleteAllQuery = new SharedStatement(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM OpenLog";
            }
        };
    }

    @Override
    public void delete(List<OpenLogEntry> entry) {
        this.database.beginTransaction();
        try {
            // If handleAll throws, the transaction is never marked successful before
            // endTransaction runs in finally.
            this.deleteAdapter.handleAll(entry);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        final SqlStatement stmt = this.deleteAllQuery.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released in finally after the transaction ends, so the statement is returned even
            // when the delete throws.
            this.deleteAllQuery.release(stmt);
        }
    }

    @Override
    public List<OpenLogEntry> getAll() {
        final SqlQuery statement = new SqlQuery("SELECT * FROM OpenLog");
        final Cursor cursorSource = database.query(statement);
        try {
            // Columns are looked up by name, so a missing or renamed column throws here instead of
            // reading the wrong value.
            final int indexUniqId = cursorSource.getColumnIndexOrThrow("uniqId");
            final int indexMessageId = cursorSource.getColumnIndexOrThrow("id");
            final int indexType = cursorSource.getColumnIndexOrThrow("type");
            final int indexTimestamp = cursorSource.getColumnIndexOrThrow("timestamp");
            // An empty table yields an empty list, never null.
            final List<OpenLogEntry> result = new ArrayList<OpenLogEntry>();
            while(cursorSource.moveToNext()) {
                final OpenLogEntry item;
                item = new OpenLogEntry();
                item.uniqId = cursorSource.getLong(indexUniqId);
                item.messageId = cursorSource.getLong(indexMessageId);
                item.type = cursorSource.getInt(indexType);
                item.timestamp = cursorSource.getLong(indexTimestamp);
                result.add(item);
            }
            return result;
        }
        finally {
            // Closed in finally so the cursor is freed even if a column lookup throws.
            cursorSource.close();
        }
    }

    @Override
    public void insert(OpenLogEntry entry) {
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(entry);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<OpenLogEntry> entries) {
        this.database.beginTransaction();
        try {
            this.insertAdapter.insertAll(entries);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
