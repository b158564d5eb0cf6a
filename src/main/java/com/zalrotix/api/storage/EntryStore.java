/*
 * Declares storage operations on Entry values (loading all, loading since a timestamp or in
 * batches, saving, removing, clearing, counting and updating) with no implementation here.
 */
package com.zalrotix.api.storage;

import java.util.List;

/**
 * Storage interface to manage entries.
 */
public interface EntryStore {

    List<Entry> loadAll();

    List<Entry> loadSince(long timestamp);

    List<Entry> loadBatch(long timestamp, int batchSize);

    void save(Entry info);

    void saveAll(List<Entry> info);

    void clear();

    void remove(long timestamp);

    void removeAll(List<Entry> entries);

    long count();

    void update(List<Entry> infos);

}
