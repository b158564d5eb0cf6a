package com.zalrotix.core.geofencing.sensor;

import java.util.List;

/**
 * Access to RegisteredSensor rows, which are keyed by type.
 */
public interface SensorDao {

  SensorRecord getByType(int type);

  List<SensorRecord> getAll();

  void delete(SensorRecord record);

  void updateAll(List<SensorRecord> records);

  void clearAll();

  void upsert(SensorRecord record);

  void update(SensorRecord record);
}
