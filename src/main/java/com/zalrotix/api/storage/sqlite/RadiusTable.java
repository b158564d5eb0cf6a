package com.zalrotix.api.storage.sqlite;

import com.zalrotix.api.internal.annotation.TableName;

/**
 * The name of GeoPointDatabase's radius table.
 */
@TableName("radius")
public interface RadiusTable {
}
