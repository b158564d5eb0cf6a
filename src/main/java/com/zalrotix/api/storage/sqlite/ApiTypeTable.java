package com.zalrotix.api.storage.sqlite;

import com.zalrotix.api.internal.annotation.TableName;

/**
 * The name of GeoPointDatabase's api_type table.
 */
@TableName("api_type")
public interface ApiTypeTable {
}
