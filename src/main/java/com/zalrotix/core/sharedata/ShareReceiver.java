package com.zalrotix.core.sharedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrotix.api.internal.crypto.HashUtil;

/**
 * Answers the common-id broadcasts of the apps that share it (com.zalrotix.share.GET_ID, MOD_ID).
 * A request is answered only when its hash matches the signature of the package it names; the
 * answer carries this app's package and hash the same way.
 */
public class ShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastRequest.ResultHandler handler = ShareHandlerFactory.createHandler(context, intent.getAction());
        String packageName = intent.getStringExtra("p");
        if (handler == null || packageName == null
                || !hash(context, packageName).equals(intent.getStringExtra("h"))) {
            return;
        }
        Bundle resultExtras = getResultExtras(true);
        handler.handleResult(intent, resultExtras);
        resultExtras.putString("p", context.getPackageName());
        resultExtras.putString("h", hash(context, context.getPackageName()));
    }

    private static String hash(Context context, String packageName) {
        return HashUtil.hash(BroadcastRequest.getSignatureHash(context, packageName) + packageName);
    }
}
