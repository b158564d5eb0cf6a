/*
 * Queues JSON log bodies in TrackLog until upload. insert stores a body, findAll returns the queue
 * in id order, and delete removes the logs by id once they are handled.
 */
package com.zalrotix.api.internal.data;

import android.database.Cursor;

import com.zalrotix.api.internal.db.BaseDatabase;

import java.util.Collections;
import java.util.List;

/**
 * Table TrackLog: continuous-detection logs waiting for upload.
 */
public class TrackLogDao extends SessionDao<TrackLog> {

    TrackLogDao(BaseDatabase database) {
        super(database);
    }

    public List<TrackLog> findAll() {
        return query("SELECT * FROM TrackLog ORDER BY id");
    }

    public void insert(TrackLog log) {
        // The log is wrapped in a one-element list to reuse writeEach. row binds only body, so the
        // database assigns id, and this log object's id field is not filled in.
        writeEach("INSERT INTO TrackLog (body) VALUES (?)", Collections.singletonList(log), false);
    }

    public void delete(List<TrackLog> logs) {
        // key binds id, so the logs passed here must carry real ids, as those read by findAll do.
        writeEach("DELETE FROM TrackLog WHERE id = ?", logs, true);
    }

    @Override
    TrackLog read(Cursor cursor) {
        TrackLog log = new TrackLog();
        log.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        log.body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
        return log;
    }

    @Override
    Object[] row(TrackLog log) {
        return new Object[]{log.body};
    }

    @Override
    Object[] key(TrackLog log) {
        return new Object[]{log.id};
    }
}
