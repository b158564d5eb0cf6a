/*
 * Exposes the data access objects for the module and sensor registration tables.
 */
package com.zalrotix.core.geofencing.sensor;

import com.zalrotix.api.internal.db.BaseDatabase;

abstract public class SensorDatabase extends BaseDatabase {

  public abstract ModuleDao moduleDao();

  public abstract SensorDao sensorDao();
}
