/*
 * Data-access contract for DeletePage rows: list all rows, insert or delete one or many, or clear
 * the table.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

import java.util.List;

public interface DeletePageDao {

    List<DeletePage> getAll();

    void insertAll(List<DeletePage> pageRecord);

    void insert(DeletePage pageRecord);

    void clearTable();

    void delete(DeletePage record);

    void deleteAll(List<DeletePage> records);
}
