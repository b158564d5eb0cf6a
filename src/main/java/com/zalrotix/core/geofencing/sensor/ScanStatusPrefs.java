/*
 * Persists four scan settings values in a private SharedPreferences file, one key per value, with
 * a setter and getter for each.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.PreferenceStoreBase;

public class ScanStatusPrefs extends PreferenceStoreBase {
  private static final String statusPrefsName = "com.zalrotix.geofencing.scan.manager.status";
  private Context context;

  public ScanStatusPrefs(Context context) {
    this.context = context;
  }

  @Override
  protected SharedPreferences getPreferences() {
    // The preferences object is fetched from the stored context on every call rather than cached.
    return context.getSharedPreferences(statusPrefsName, Context.MODE_PRIVATE);
  }

  public void setWifiScanMethod(int method) {
    // apply() writes to disk asynchronously, so the setter returns before the value is stored on
    // disk.
    getPreferences().edit().putInt("wifiScanMethod", method).apply();
  }

  public int getWifiScanMethod() {
    // Each getter returns -1 when its key has never been written, which callers cannot tell apart
    // from a stored -1.
    return getPreferences().getInt("wifiScanMethod", -1);
  }

  public void setLocationRequestInterval(long interval) {
    getPreferences().edit().putLong("locationRequestInterval", interval).apply();
  }

  public long getLocationRequestInterval() {
    return getPreferences().getLong("locationRequestInterval", -1);
  }

  public void setWifiScanInterval(long interval) {
    getPreferences().edit().putLong("wifiScanInterval", interval).apply();
  }

  public long getWifiScanInterval() {
    return getPreferences().getLong("wifiScanInterval", -1);
  }

  public void setBeaconScanInterval(long interval) {
    getPreferences().edit().putLong("beaconScanInterval", interval).apply();
  }

  public long getBeaconScanInterval() {
    return getPreferences().getLong("beaconScanInterval", -1);
  }


}
