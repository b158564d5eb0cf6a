/*
 * Declares reads of module registration records by type or name, plus upsert, delete, bulk update
 * and clear.
 */
package com.zalrotix.core.geofencing.sensor;

import java.util.List;

public interface ModuleDao {

  List<ModuleRecord> getAll();

  List<ModuleRecord> getByType(int type);

  List<ModuleRecord> getByName(String name);

  void delete(ModuleRecord record);

  void updateAll(List<ModuleRecord> records);

  void clearAll();

  void upsert(ModuleRecord record);
}
