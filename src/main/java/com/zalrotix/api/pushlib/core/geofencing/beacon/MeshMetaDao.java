/*
 * Declares the operations on mesh metadata rows; GeofencingDatabaseImpl supplies a MeshMetaDaoImpl
 * for it, and clearCaches in GeofencingDatabase calls the no-argument deleteAll.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import java.util.List;

public interface MeshMetaDao {
  void insert(MeshMeta meshMeta);

  void update(MeshMeta meshMeta);

  MeshMeta findByGeohashAndAppId(String geohash, int appId);

  MeshMeta findByGeohash(String geohash);

  List<MeshMeta> findByAccessDate(long accessDate);

  List<MeshMeta> findByGeohashPrefixAndAppId(String geohash, int appId);

  List<MeshMeta> findByGeohashPrefix(String geohash);

  List<MeshMeta> getAll();

  void deleteAll();

  void deleteAll(List<MeshMeta> metaList);

  long countDistinctGeohash();

  long getMaxMeshId();
}
