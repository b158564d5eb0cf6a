/*
 * Asks every app that receives the GET_ID broadcast for its stored ShareId, then settles on one
 * shared id. Verified replies are sorted into ids with a name and ids without one. On completion
 * the oldest named id wins; if no reply has a name, a new random id is created and saved. The
 * winner is passed to the callback, and a MOD_ID broadcast carrying it then goes directly to each
 * responder whose id differs. GetIdResultHandler is the answering side and supplies the locally
 * stored id.
 */
package com.zalrotix.core.sharedata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.zalrotix.api.internal.util.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

class ShareIdRequest extends BroadcastRequest {

    private final Context context;
    private final Callback<String> callback;
    private final ArrayList<ShareId> ownIds;
    private final ArrayList<ShareId> otherIds;

    ShareIdRequest(Context context, Callback<String> callback) {
        super(context, "com.zalrotix.share.GET_ID");

        this.context = context;
        this.callback = callback;
        this.ownIds = new ArrayList<>();
        this.otherIds = new ArrayList<>();
    }

    @Override
    void onResult(Bundle extras) {
        if (extras != null) {
            ShareId id = null;
            try {
                // If the common_id entry is missing or cannot be read, id stays null and the reply
                // is ignored.
                id = extras.getParcelable("common_id");
            } catch (Exception e) {
                // nop
            }
            if (id != null) {
                // Ids with a null name go to otherIds, so they can receive the chosen id but can
                // never win.
                ArrayList<ShareId> ids = id.getName() != null ? ownIds : otherIds;
                ids.add(id);
            }
        }
    }

    @Override
    void onComplete() {
        ShareId modId;
        ArrayList<ShareId> candidates;
        if (ownIds.size() == 0) {
            // With no named id, a fresh uppercase UUID stamped with the current time becomes the
            // id and is stored locally, and every nameless responder becomes an update target.
            String name = UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH);
            long timestamp = System.currentTimeMillis();
            modId = new ShareId(name, timestamp);
            new ShareIdStore(context).save(modId);
            candidates = new ArrayList<>(otherIds);
        } else {
            // the oldest id wins
            Collections.sort(ownIds, new Comparator<ShareId>() {
                @Override
                public int compare(ShareId lhs, ShareId rhs) {
                    long lhsTimestamp = lhs.getTimestamp();
                    long rhsTimestamp = rhs.getTimestamp();
                    if (lhsTimestamp == rhsTimestamp) {
                        return 0;
                    }
                    // Sorts ascending by timestamp, so timestamps 200 and 100 end up with 100 at
                    // index 0. Equal timestamps keep their relative order, since Collections.sort
                    // is stable.
                    return (lhsTimestamp < rhsTimestamp) ? -1 : 1;
                }
            });
            modId = ownIds.get(0);
            candidates = new ArrayList<>(ownIds);
            candidates.addAll(otherIds);
        }

        // The id is reported before any update broadcast goes out, so the callback does not wait
        // for peers to accept it.
        callback.onResult(modId.getName());

        ArrayList<ResolveInfo> list = new ArrayList<>();
        for (ShareId id : candidates) {
            // Skips responders that already hold the chosen id, including the ownIds entry it came
            // from; the comparison uses only name and timestamp.
            if (!modId.equals(id)) {
                String packageName = id.getPackageName();
                String className = id.getClassName();
                if (packageName == null || className == null) {
                    continue;
                }
                // Builds a ResolveInfo by hand from the component the peer reported, so the update
                // reaches that exact receiver without another package query.
                ResolveInfo info = new ResolveInfo();
                info.activityInfo = new ActivityInfo();
                info.activityInfo.packageName = packageName;
                info.activityInfo.name = className;
                list.add(info);
            }
        }

        if (!list.isEmpty()) {
            Intent intent = new Intent("com.zalrotix.share.MOD_ID");
            intent.putExtra("mod_id", modId);
            // The update request's result callbacks do nothing, so this broadcast is
            // fire-and-forget from here.
            new ShareIdUpdateRequest(context, intent, list).send();
        }
    }

    static class GetIdResultHandler implements BroadcastRequest.ResultHandler {

        private Context context;

        GetIdResultHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleResult(Intent intent, Bundle resultExtras) {
            // Loads the locally stored id and tags it with this app's package and ShareReceiver
            // before returning it as common_id.
            ShareId id = new ShareIdStore(context).load();
            id.bindComponent(context, ShareReceiver.class);
            resultExtras.putParcelable("common_id", id);
        }
    }
}
