/*
 * Carries four scan settings values through a Parcel so they can travel as an intent extra: one
 * constructor copies them from a ScanManagerSettings, the other reads them back when CREATOR
 * rebuilds the object.
 */
package com.zalrotix.core.geofencing.sensor;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrotix.api.client.ScanManagerSettings;

public class ScanSettingsParcel implements Parcelable {

  public static final Creator<ScanSettingsParcel> CREATOR = new Creator<ScanSettingsParcel>() {
    @Override
    public ScanSettingsParcel createFromParcel(Parcel in) {
      return new ScanSettingsParcel(in);
    }

    @Override
    public ScanSettingsParcel[] newArray(int size) {
      return new ScanSettingsParcel[size];
    }
  };

  final long wifiScanInterval;
  final int wifiScanMethod;
  final long locationRequestInterval;
  final long beaconScanInterval;

  /**
   * Reads must follow the exact types and order written by writeToParcel (long, int, long, long);
   * changing one side without the other shifts every later field.
   */
  private ScanSettingsParcel(Parcel in) {
    wifiScanInterval = in.readLong();
    wifiScanMethod = in.readInt();
    locationRequestInterval = in.readLong();
    beaconScanInterval = in.readLong();
  }

  ScanSettingsParcel(ScanManagerSettings settings) {
    wifiScanInterval = settings.getWifiScanInterval();
    wifiScanMethod = settings.getWifiScanMethod();
    locationRequestInterval = settings.getLocationRequestInterval();
    beaconScanInterval = settings.getBeaconScanInterval();
  }

  @Override
  public int describeContents() {
    // Returns 0 because no file descriptors are written.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(wifiScanInterval);
    dest.writeInt(wifiScanMethod);
    dest.writeLong(locationRequestInterval);
    dest.writeLong(beaconScanInterval);
  }
}
