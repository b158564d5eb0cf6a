package com.zalrotix.api.internal.registration;

import android.content.Context;

import com.zalrotix.core.sharedata.PushTokenFetcher;

/**
 * Registers this app's common id at SDK start: the share request stores the id it settles on
 * ("common_id" in the SDK's preferences).
 */
public final class CommonIdRegistrar {

    private CommonIdRegistrar() {
    }

    public static void register(Context context) {
        new PushTokenFetcher(context).fetch();
    }
}
