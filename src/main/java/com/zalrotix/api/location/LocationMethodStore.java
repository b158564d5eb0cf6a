/*
 * Persists one integer location method in a private SharedPreferences file, supplying the file
 * through the PreferenceStoreBase hook. getMethod returns METHOD_FIRST when nothing has been
 * stored.
 */
package com.zalrotix.api.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.PreferenceStoreBase;

public class LocationMethodStore extends PreferenceStoreBase {

  static final int METHOD_FIRST = 0;
  static final int METHOD_SECOND = 1;

  private static final String PREFS_NAME = "com.zalrotix.appfence.gpscommon.status";
  private static final String KEY_METHOD = "method";

  private Context context;

  public LocationMethodStore(Context context) {
    this.context = context;
  }

  @Override
  protected SharedPreferences getPreferences() {
    return this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public void setMethod(int method) {
    // apply writes to disk in the background, but a getMethod call right after already sees the
    // new value.
    this.getPreferences().edit().putInt(KEY_METHOD, method).apply();
  }

  public int getMethod() {
    return this.getPreferences().getInt(KEY_METHOD, METHOD_FIRST);
  }
}
