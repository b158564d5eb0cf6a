/*
 * Builds an SSID list database for a fixed context and file name; each create call returns a new
 * instance, initialised with that context before it is handed back.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifi;

import android.content.Context;

public final class SsidListDatabaseFactory {
    private final Context context;
    private final String databaseName;
    public SsidListDatabaseFactory(final Context context, final String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public SsidListDatabase create() {
        final SsidListDatabaseImpl impl = new SsidListDatabaseImpl(databaseName);
        impl.init(context);
        return impl;
    }
}
