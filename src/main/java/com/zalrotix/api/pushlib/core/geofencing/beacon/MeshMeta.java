/*
 * Plain mutable holder with public fields for mesh metadata.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

public class MeshMeta {

  public String geohash;

  public long meshId;

  public String md5;

  public long updateDate;

  public long accessDate;

  public int appId;

}
