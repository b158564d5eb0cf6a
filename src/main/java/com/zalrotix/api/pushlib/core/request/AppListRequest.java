/*
 * Fetches the list of application ids from the server through an APP_LIST AppRequest and hands
 * them to the callback as a JSONArray of ints, in the order the response lists them. Transport
 * errors are mapped by Callbacks.toRequestError; any parsing problem becomes RequestError.UNKNOWN.
 */
package com.zalrotix.api.pushlib.core.request;

import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.http.ApiErrorHolder.ErrorKind;
import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.pushlib.core.request2.AppRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;
import com.zalrotix.api.request.RequestError;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppListRequest implements Request<JSONArray> {

    @Override
    public void execute(final Callback<JSONArray> callback) {
        // Fails fast on a null callback, before any request is built or sent.
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        AppRequest appRequest = new AppRequest.Builder()
                .setCommand(AppRequest.AppCommand.APP_LIST)
                .create();
        HttpClient.getInstance().send(appRequest, new ResponseCallback<ApiResponse<JSONObject>>() {
            @Override
            public void onError(ErrorKind errorKind) {
                Callbacks.fail(callback, Callbacks.toRequestError(errorKind));
            }

            @Override
            public void onResponse(ApiResponse<JSONObject> response) {
                // Example: a body of {"entry":[{"application_id":5},{"application_id":7}]} yields
                // [5,7]; an empty entry array yields an empty result rather than an error.
                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONArray entrys = response.getBody().getJSONArray("entry");
                    int length = entrys.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject entry = entrys.getJSONObject(i);
                        int applicationId = entry.getInt("application_id");
                        jsonArray.put(applicationId);
                    }
                    Callbacks.complete(callback, jsonArray);
                } catch (Exception e) {
                    Callbacks.fail(callback, RequestError.UNKNOWN);
                }
            }
        });

    }
}
