package com.zalrotix.api.storage.sqlite;

import com.zalrotix.api.internal.annotation.TableName;

/**
 * The name of GeoPointDatabase's points table.
 */
@TableName("points")
public interface PointTable {
}
