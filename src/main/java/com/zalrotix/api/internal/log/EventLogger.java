package com.zalrotix.api.internal.log;

import android.content.Context;

import com.zalrotix.api.storage.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes log records to the SDK's event log. A record is stored as it is at this call, so the
 * caller may change and write it again.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void log(Context context, Entry entry) {
        EventStoreProvider.getInstance(context).save(entry);
    }

    public static void log(Context context, List<? extends Entry> entries) {
        EventStoreProvider.getInstance(context).saveAll(new ArrayList<Entry>(entries));
    }
}
