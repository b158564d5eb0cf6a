/*
 * Maps an incoming share broadcast action to the handler that fills in its reply: GET_ID goes to
 * GetIdResultHandler, MOD_ID goes to UpdateIdResultHandler, and any other action or null yields
 * null.
 */
package com.zalrotix.core.sharedata;

import android.content.Context;

class ShareHandlerFactory {

    static BroadcastRequest.ResultHandler createHandler(Context context, String action) {
        if (action != null) {
            switch (action) {
                case "com.zalrotix.share.GET_ID":
                    return new ShareIdRequest.GetIdResultHandler(context);
                case "com.zalrotix.share.MOD_ID":
                    return new ShareIdUpdateRequest.UpdateIdResultHandler(context);
            }
        }
        return null;
    }
}
