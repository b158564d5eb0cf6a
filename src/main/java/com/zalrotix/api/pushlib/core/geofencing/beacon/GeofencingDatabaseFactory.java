/*
 * Builds a GeofencingDatabaseImpl with the stored name and initializes it with the stored context;
 * every call to createDatabase returns a new instance.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import android.content.Context;

public final class GeofencingDatabaseFactory {
  private final Context context;

  private final String name;

  public GeofencingDatabaseFactory(Context context, String name) {
    this.context = context;
    this.name = name;
  }

  public GeofencingDatabase createDatabase() {
    GeofencingDatabase database = new GeofencingDatabaseImpl(name);
    database.init(context);
    return database;
  }
}
