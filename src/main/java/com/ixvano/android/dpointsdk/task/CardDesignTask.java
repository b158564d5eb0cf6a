/*
 * Sends the design change off the main thread and handles the answer back on it. execute captures
 * the host's activity and the session up front. It then posts the request to a single-thread
 * executor shared by all instances, so design changes run one at a time, and posts the outcome to
 * the main looper. On success it starts PointInfoDownloadService to refresh the stored card; on
 * any other code it shows CardDesignChangeDialog.
 */
package com.ixvano.android.dpointsdk.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.dialog.CardDesignChangeDialog;
import com.ixvano.android.dpointsdk.model.ApiResultCode;
import com.ixvano.android.dpointsdk.net.ApiClient;
import com.ixvano.android.dpointsdk.service.PointInfoDownloadService;
import com.ixvano.android.dpointsdk.storage.PointDataStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Asks the SDK server to change the member's card design. Done: the card is brought up to date;
 * refused or failed: the screen of the host fragment shows the design change error.
 */
public class CardDesignTask {
    private static final String TAG = CardDesignTask.class.getSimpleName();
    /** card-design request: the SDK session and the design id in */
    static final String PATH_CARD_DESIGN = "/v1/card/design";
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private final String designId;
    private final Fragment host;

    public CardDesignTask(String designId, Fragment host) {
        this.designId = designId;
        this.host = host;
    }

    public void execute() {
        // A host that is not attached to an activity makes execute a no-op, and no request is
        // sent.
        final FragmentActivity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        final PointDataStore store = AppContext.getInstance().getPointDataStore();
        final Map<String, String> params = new HashMap<>();
        params.put("sessionId", store.getSessionId());
        params.put("designId", designId);
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResultCode code = ApiClient.post(PATH_CARD_DESIGN, params, null).getCode();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only API_RESULT_OK counts as done; every other code, including timeouts
                        // and network errors, leads to the error dialog.
                        if (code == ApiResultCode.API_RESULT_OK) {
                            activity.startService(new Intent(activity, PointInfoDownloadService.class));
                        } else if (!activity.isFinishing() && !activity.isDestroyed()
                                && !activity.getSupportFragmentManager().isStateSaved()) {
                            // The checks above skip the dialog when the activity is going away or
                            // has already saved its state, since committing a fragment then would
                            // throw IllegalStateException.
                            CardDesignChangeDialog.newInstance(activity, store.isWithPoinco())
                                    .show(activity.getSupportFragmentManager(), TAG);
                        }
                    }
                });
            }
        });
    }
}
