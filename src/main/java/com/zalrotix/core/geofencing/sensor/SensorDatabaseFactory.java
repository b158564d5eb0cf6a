/*
 * Creates a new SensorDatabaseImpl for the stored file name on each call and initialises it with
 * the stored context before returning it.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.Context;

public final class SensorDatabaseFactory {

  private final Context context;
  private final String databaseName;

  public SensorDatabaseFactory(Context context, String databaseName) {
    this.context = context;
    this.databaseName = databaseName;
  }

  public SensorDatabase create() {
    SensorDatabase database = new SensorDatabaseImpl(databaseName);
    database.init(context);
    return database;
  }
}
