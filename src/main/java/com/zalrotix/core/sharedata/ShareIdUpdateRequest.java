/*
 * Sends the chosen ShareId to a given list of receivers and ignores their replies. On the
 * receiving side, UpdateIdResultHandler replaces the locally stored id with the broadcast one
 * unless the two already match by name and timestamp.
 */
package com.zalrotix.core.sharedata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

class ShareIdUpdateRequest extends BroadcastRequest {

    ShareIdUpdateRequest(Context context, Intent intent, List<ResolveInfo> receivers) {
        super(context, intent, receivers);
    }

    @Override
    void onResult(Bundle extras) {
    }

    @Override
    void onComplete() {
    }

    static class UpdateIdResultHandler implements BroadcastRequest.ResultHandler {

        private Context context;

        UpdateIdResultHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleResult(Intent intent, Bundle resultExtras) {
            // If the mod_id extra is missing or cannot be read, modId stays null and nothing is
            // stored.
            ShareId modId = null;
            try {
                modId = intent.getParcelableExtra("mod_id");
            } catch (Exception e) {
                // nop
            }
            if (modId != null) {
                ShareIdStore store = new ShareIdStore(context);
                ShareId ownId = store.load();
                // Saving only when the ids differ avoids rewriting an unchanged id.
                if (!modId.equals(ownId)) {
                    store.save(modId);
                }
            }
        }
    }
}
