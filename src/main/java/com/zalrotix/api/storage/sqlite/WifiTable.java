package com.zalrotix.api.storage.sqlite;

import com.zalrotix.api.internal.annotation.TableName;

/**
 * The name of GeoPointDatabase's wifi table.
 */
@TableName("wifi")
public interface WifiTable {
}
