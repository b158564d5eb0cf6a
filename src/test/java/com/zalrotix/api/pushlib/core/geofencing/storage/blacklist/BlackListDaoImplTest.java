/*
 * Drives BlackListDao through one database made by PushEventDatabaseBuilder. It checks that a
 * second insert on the same (targetId, type) replaces the row, and that deletion by age and by
 * list keys on the expected columns. The database is closed in a finally block, so a failing
 * assertion still releases it.
 */
package com.zalrotix.api.pushlib.core.geofencing.storage.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The push-event blacklist DAO over its database as PushEventLoadTask opens it: rows are
 * inserted, replaced on the same (id, type), found by bound arguments and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListDaoImplTest {

    private static BlackListEntry entry(long id, int type, long time) {
        BlackListEntry entry = new BlackListEntry();
        entry.targetId = id;
        entry.type = type;
        entry.timestamp = time;
        return entry;
    }

    @Test
    public void insertsUpdatesFindsAndDeletesRows() {
        PushEventDatabase database = new PushEventDatabaseBuilder(RuntimeEnvironment.getApplication(),
                "com.aplfence.service.PushEventDatabaseProvider.db").create();
        try {
            BlackListDao dao = database.blackListDao();
            dao.insertList(Arrays.asList(entry(7, 1, 100), entry(7, 2, 150), entry(8, 1, 200)));
            // Replaces (7, 1, 100), so the count below stays 3, not 4.
            dao.insert(entry(7, 1, 300));

            assertEquals(300, dao.findByIdAndType(7, 1).timestamp);
            assertEquals(150, dao.findByIdAndType(7, 2).timestamp);
            assertNull(dao.findByIdAndType(9, 1));
            List<BlackListEntry> all = dao.getAll();
            assertEquals(3, all.size());
            assertEquals(300, all.get(0).timestamp);

            // Removes only the row at 150; the row at 200 survives, as the last assertion shows,
            // so the bound is exclusive.
            dao.deleteOlderThan(200);
            assertNull(dao.findByIdAndType(7, 2));
            // Timestamp 0 still deletes (7, 1, 300), so deleteList matches rows by id and type.
            dao.deleteList(Collections.singletonList(entry(7, 1, 0)));
            assertNull(dao.findByIdAndType(7, 1));
            assertEquals(200, dao.getAll().get(0).timestamp);

            dao.deleteAll();
            assertEquals(0, dao.getAll().size());
        } finally {
            database.close();
        }
    }
}
