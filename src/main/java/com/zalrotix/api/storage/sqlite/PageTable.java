package com.zalrotix.api.storage.sqlite;

import com.zalrotix.api.internal.annotation.TableName;

/**
 * The name of GeoPointDatabase's pages table.
 */
@TableName("pages")
public interface PageTable {
}
