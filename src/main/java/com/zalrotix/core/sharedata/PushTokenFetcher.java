package com.zalrotix.core.sharedata;

import android.content.Context;

import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.internal.util.Callback;
import com.zalrotix.api.task.Task;

/**
 * Asks the apps sharing the common id (this one included) for it; the oldest wins, a new one is
 * made when none has one, and every app is told the winner (ShareIdRequest).
 */
public class PushTokenFetcher {

    private final Context context;

    public PushTokenFetcher(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return the common id, once every app answered or the request timed out
     */
    public Task<String> fetch() {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new ShareIdRequest(context, new Callback<String>() {
            @Override
            public void onResult(String id) {
                source.setResult(id);
            }
        }).send();
        return source.getTask();
    }
}
