/*
 * Runs off the main thread. doInBackground loads up to BATCH_SIZE entries from the event store and
 * sends one batch per request for as long as each send succeeds. A batch is removed only after its
 * send succeeds, and the next batch is read again from offset 0 because the sent entries are gone.
 * The Boolean result is true when a batch was left unsent.
 */
package com.zalrotix.api;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.Holder;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.log.EventStoreProvider;
import com.zalrotix.api.net.request.Response2;
import com.zalrotix.api.net.request.Result;
import com.zalrotix.api.net.request.SendLogRequest;
import com.zalrotix.api.storage.Entry;
import com.zalrotix.api.storage.EntryStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the event log (send_log) in batches, oldest first, and removes each batch the server
 * accepted. A failed batch stays stored for the next run. The result tells whether entries remain.
 */
class SendLogTask extends AsyncTask<Context, Void, Boolean> {

    private static final int BATCH_SIZE = 100;

    @Override
    protected Boolean doInBackground(Context... contexts) {
        EntryStore store = EventStoreProvider.getInstance(contexts[0]).getEventStore();
        List<Entry> batch = store.loadBatch(0, BATCH_SIZE);
        // With 250 stored entries the loop sends 100, 100 and 50, then loads an empty batch and
        // returns false. If the second batch fails instead, the loop stops and returns true,
        // leaving 150 entries stored.
        while (!batch.isEmpty() && send(batch)) {
            store.removeAll(batch);
            batch = store.loadBatch(0, BATCH_SIZE);
        }
        return !batch.isEmpty();
    }

    private boolean send(List<Entry> entries) {
        JSONArray logs = new JSONArray();
        for (Entry entry : entries) {
            logs.put(entry.toJson());
        }
        JSONObject params = new JSONObject();
        try {
            params.put("log", logs);
        } catch (JSONException e) {
            // A JSON failure counts as a failed send, so the batch stays stored.
            return false;
        }

        SendLogRequest.SendLogRequestBuilder builder = new SendLogRequest.SendLogRequestBuilder();
        builder.setParams(params);
        SendLogRequest request = builder.setCommand(SendLogRequest.SendLogCommand.SEND_LOG).create();

        // The request runs on this thread and always answers through onResponse.
        final Holder<Result> result = new Holder<>();
        request.execute(new ResponseCallback<Response2<Result>>() {
            @Override
            public void onResponse(Response2<Result> response) {
                result.set(response.getBody());
            }

            @Override
            public void onError(ApiErrorHolder.ErrorKind error) {
            }
        });
        // Success needs a body whose status is SUCCESS; a null body also counts as a failure.
        return result.get() != null && result.get().getStatus() == Result.Status.SUCCESS;
    }
}
