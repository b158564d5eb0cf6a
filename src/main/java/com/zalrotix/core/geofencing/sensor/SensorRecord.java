package com.zalrotix.core.geofencing.sensor;

/**
 * A RegisteredSensor row: one per sensor type, with the smallest interval requested for it and
 * the state of its current run. Times are elapsed-realtime millis.
 */
public class SensorRecord {
  /** Column type: a SensorType value. */
  public int sensorType;
  public long interval;
  /** Column state: 1 while the sensor is started and its result is awaited, else 0. */
  public int pending;
  /** Column startDate. */
  public long lastStartTime;
  /** Column lastDate. */
  public long lastResultTime;
}
