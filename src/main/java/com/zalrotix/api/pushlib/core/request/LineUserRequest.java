/*
 * Sends the value set as lineUserId to the server with a LINE_USER AppRequest. The Builder rejects
 * null both in the setter and in build(), so every built request carries a non-null id; the reply
 * body is ignored, and HTTP errors fail the callback through Callbacks.toRequestError.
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

import org.json.JSONException;
import org.json.JSONObject;

public final class LineUserRequest implements Request<Void> {

    private final String lineUserId;

    private LineUserRequest(Builder builder) {
        lineUserId = builder.lineUserId;
    }

    @Override
    public void execute(final Callback<Void> callback) {
        // Checked before the body is built, so a null callback sends nothing.
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        JSONObject object = new JSONObject();
        try {
            // Unlike DeviceTokenRequest, no DeviceInfo step comes first; the request goes out
            // straight away with os_type "2".
            object.put("os_type", "2").put("line_user_id", lineUserId);
        } catch (JSONException e) {
        }


        AppRequest request = new AppRequest.Builder()
                .setCommand(AppRequest.AppCommand.LINE_USER)
                .setParams(object)
                .create();
        HttpClient.getInstance().send(request, new ResponseCallback<ApiResponse<JSONObject>>() {
            @Override
            public void onError(ErrorKind errorKind) {
                Callbacks.fail(callback, Callbacks.toRequestError(errorKind));
            }

            @Override
            public void onResponse(ApiResponse<JSONObject> response) {
                // Any reply that reaches onResponse counts as success, whatever its body holds.
                Callbacks.complete(callback, null);
            }
        });
    }

    public final static class Builder {

        private String lineUserId = null;

        public Builder() {
        }

        public Builder setLineUserId(String lineUserId) {
            // Rejects null at the setter, so a bad value fails where it is passed rather than
            // later at build().
            if (lineUserId == null) {
                throw new IllegalArgumentException("lineUserId must not null.");
            }
            this.lineUserId = lineUserId;
            return this;
        }

        public LineUserRequest build() {
            // Also throws when setLineUserId was never called, since the field starts null.
            if (lineUserId == null) {
                throw new IllegalArgumentException("deviceToken must not null.");
            }
            return new LineUserRequest(this);
        }
    }
}
