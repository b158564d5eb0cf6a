/*
 * Hands out a new BleScanClient built on the given context at each call.
 */
package com.zalrotix.api.internal.ble;

import android.content.Context;

public final class BleScanClientFactory {

    private BleScanClientFactory() {
    }

    public static BleScanClient create(Context context) {
        return new BleScanClient(context);
    }
}
