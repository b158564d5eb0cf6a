/*
 * Holds one beacon point together with its BLE settings as a mutable pair whose public fields the
 * constructor sets.
 */
package com.zalrotix.api.internal.sighting;

import com.zalrotix.api.BeaconPoint;
import com.zalrotix.core.geofencing.ble.BleGenreSettings;

public class BeaconPair {
  public BeaconPoint beaconPoint;
  public BleGenreSettings bleDevice;

  public BeaconPair(BeaconPoint beaconPoint, BleGenreSettings bleDevice) {
    this.beaconPoint = beaconPoint;
    this.bleDevice = bleDevice;
  }
}
