/*
 * Parcelable holder of one interval in milliseconds, written and read as a single long.
 */
package com.zalrotix.core.geofencing.sensor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The interval (ms) a receiver asks of a sensor; travels as the "settings" extra of "start".
 */
public class SensorRequest implements Parcelable {

  public static final Creator<SensorRequest> CREATOR = new Creator<SensorRequest>() {
    @Override
    public SensorRequest createFromParcel(Parcel in) {
      // Reads exactly the one long that writeToParcel writes, so adding a field means changing
      // both methods in the same order.
      return new SensorRequest(in.readLong());
    }

    @Override
    public SensorRequest[] newArray(int size) {
      return new SensorRequest[size];
    }
  };

  private final long interval;

  public SensorRequest(long interval) {
    this.interval = interval;
  }

  public long getInterval() {
    return interval;
  }

  @Override
  public int describeContents() {
    // No file descriptors are carried, so no content flags are set.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(interval);
  }
}
