/*
 * Uses the shared EventStoreProvider instance, so the store is cleared first to start from zero
 * records. One LogEntry is then logged three times under a cap of two, with a new message each
 * time, and a further log is made under a cap of 0.
 */
package com.zalrotix.api.internal.log;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalrotix.api.storage.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The event log keeps each record as it was when logged, and no more than the maximum log count
 * (the newest ones); 0 keeps all.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    @Test
    public void keepsTheNewestRecordsUpToTheMaximum() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EventStoreProvider store = EventStoreProvider.getInstance(context);
        store.clear();
        // A config of 2 caps the store at two records.
        store.setConfig(new EventStoreProvider.Config(2));

        LogEntry entry = new LogEntry();
        entry.setTitle("SDK初期化");
        // The same entry object is changed between calls, so records a and b must not change when
        // the message is set to c.
        for (String message : new String[] {"a", "b", "c"}) {
            entry.setMessage(message);
            EventLogger.log(context, entry);
        }

        List<Entry> kept = store.getEventStore().loadAll();
        // Of a, b and c the oldest, a, is dropped, and the two kept stay in logging order.
        assertEquals(2, kept.size());
        assertEquals("b", kept.get(0).toJson().getString("message"));
        assertEquals("c", kept.get(1).toJson().getString("message"));

        // A config of 0 lifts the cap, so the next log adds a third record beside b and c.
        store.setConfig(new EventStoreProvider.Config(0));
        EventLogger.log(context, entry);
        assertEquals(3, store.count());
    }
}
