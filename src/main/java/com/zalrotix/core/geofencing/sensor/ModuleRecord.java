package com.zalrotix.core.geofencing.sensor;

/**
 * A RegisteredModule row: one receiver class registered for one sensor type.
 */
public class ModuleRecord {
  /** The key: the class name followed by the type. */
  public String nameType;
  /** The receiver's class name. */
  public String name;
  public int type;
  public long interval;
}
