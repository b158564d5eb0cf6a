/*
 * Implements the blacklist DAO on the PushEventBlackList table of a BaseDatabase. Write statements
 * are built once in the constructor and reused. Each write runs inside a transaction that is begun
 * and ended on the shared database. Reads build a fresh query per call and map cursor rows into
 * BlackListEntry objects, closing the cursor on every path.
 */
package com.zalrotix.api.pushlib.core.geofencing.storage.blacklist;

import android.database.Cursor;

import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.DeleteOrUpdateAdapter;
import com.zalrotix.api.internal.db.InsertAdapter;
import com.zalrotix.api.internal.db.SharedStatement;
import com.zalrotix.api.internal.db.Bindings;
import com.zalrotix.api.internal.db.SqlQuery;
import com.zalrotix.api.internal.db.SqlStatement;

import java.util.ArrayList;
import java.util.List;

public final class BlackListDaoImpl implements BlackListDao {
    private final BaseDatabase database;
    private final InsertAdapter<BlackListEntry> insertAdapter;
    private final DeleteOrUpdateAdapter<BlackListEntry> deleteAdapter;
    private final SharedStatement deleteOlderStatement;
    private final SharedStatement deleteAllStatement;

    public BlackListDaoImpl(BaseDatabase database) {
        this.database = database;
        // Deletes by the composite key (id, type), the table's primary key, binding targetId to
        // the id column.
        this.deleteAdapter = new DeleteOrUpdateAdapter<BlackListEntry>(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `PushEventBlackList` WHERE `id` = ? AND `type` = ?";
            }

            @Override
            protected void bind(SqlStatement statement, BlackListEntry entry) {
                Bindings.bind(statement, 1, Long.valueOf(entry.targetId));
                Bindings.bind(statement, 2, Integer.valueOf(entry.type));
            }
        };
        this.insertAdapter = new InsertAdapter<BlackListEntry>(database) {
            @Override
            protected String createQuery() {
                // INSERT OR REPLACE turns inserting an existing (id, type) into a refresh of its
                // time. Example: inserting (5, 1, 100) then (5, 1, 200) leaves one row with time
                // 200.
                return "INSERT OR REPLACE INTO `PushEventBlackList`(`id`, `type`, `time`) VALUES (?, ?, ?)";
            }

            @Override
            protected void bind(SqlStatement statement, BlackListEntry entry) {
                Bindings.bind(statement, 1, Long.valueOf(entry.targetId));
                Bindings.bind(statement, 2, Integer.valueOf(entry.type));
                Bindings.bind(statement, 3, Long.valueOf(entry.timestamp));
            }
        };
        // A shared statement is reused across calls; each acquire must be paired with a release,
        // done below in finally blocks.
        this.deleteOlderStatement = new SharedStatement(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM PushEventBlackList WHERE time < ?";
            }
        };
        this.deleteAllStatement = new SharedStatement(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM PushEventBlackList";
            }
        };
    }

    @Override
    public void insertList(List<BlackListEntry> entries) {
        // The whole list goes into one transaction, so a throw mid-list ends it unmarked as
        // successful rather than committing part of the list.
        this.database.beginTransaction();

        try {
            this.insertAdapter.insertAll(entries);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void insert(BlackListEntry entry) {
        this.database.beginTransaction();

        try {
            this.insertAdapter.insert(entry);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteList(List<BlackListEntry> entries) {
        this.database.beginTransaction();

        try {
            this.deleteAdapter.handleAll(entries);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteOlderThan(long expireTime) {
        // Acquired before the transaction starts and released only after it ends, even when
        // execution throws.
        SqlStatement statement = this.deleteOlderStatement.acquire();
        this.database.beginTransaction();

        try {
            // Strict less-than: with expireTime 1000, a row at 999 is deleted and a row at 1000 is
            // kept. Bind indexes start at 1.
            Bindings.bind(statement, 1, Long.valueOf(expireTime));
            statement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteOlderStatement.release(statement);
        }

    }

    @Override
    public void deleteAll() {
        SqlStatement statement = this.deleteAllStatement.acquire();
        this.database.beginTransaction();

        try {
            statement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(statement);
        }

    }

    @Override
    public BlackListEntry findByIdAndType(long id, int type) {
        SqlQuery query = new SqlQuery("SELECT * FROM PushEventBlackList WHERE id = ? AND type = ?");
        Bindings.bind(query, 1, Long.valueOf(id));
        Bindings.bind(query, 2, Integer.valueOf(type));
        Cursor cursor = this.database.query(query);

        BlackListEntry entry;
        try {
            // Column lookups throw if a column is missing, before any row is read; the finally
            // block still closes the cursor.
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int typeColumn = cursor.getColumnIndexOrThrow("type");
            int timeColumn = cursor.getColumnIndexOrThrow("time");
            // Since (id, type) is the primary key, at most one row matches; null means no such
            // entry.
            if (cursor.moveToFirst()) {
                entry = new BlackListEntry();
                entry.targetId = cursor.getLong(idColumn);
                entry.type = cursor.getInt(typeColumn);
                entry.timestamp = cursor.getLong(timeColumn);
            } else {
                entry = null;
            }
        } finally {
            cursor.close();
        }

        return entry;
    }

    @Override
    public List<BlackListEntry> getAll() {
        // Newest entries come first; an empty table yields an empty list, not null.
        SqlQuery query = new SqlQuery("SELECT * FROM PushEventBlackList ORDER BY time DESC");
        Cursor cursor = this.database.query(query);

        List<BlackListEntry> entries;
        try {
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int typeColumn = cursor.getColumnIndexOrThrow("type");
            int timeColumn = cursor.getColumnIndexOrThrow("time");

            entries = new ArrayList<>();
            while (cursor.moveToNext()) {
                BlackListEntry entry = new BlackListEntry();
                entry.targetId = cursor.getLong(idColumn);
                entry.type = cursor.getInt(typeColumn);
                entry.timestamp = cursor.getLong(timeColumn);
                entries.add(entry);
            }
        } finally {
            cursor.close();
        }

        return entries;
    }
}
