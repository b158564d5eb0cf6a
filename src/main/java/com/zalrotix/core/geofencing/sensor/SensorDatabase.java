package com.zalrotix.core.geofencing.sensor;

import com.zalrotix.api.internal.db.LocalDatabase;

/**
 * One database that exposes both DAOs.
 */
abstract public class SensorDatabase extends LocalDatabase {

  public abstract ModuleDao moduleDao();

  public abstract SensorDao sensorDao();
}
