/*
 * Registers or clears the device push token on the server with a DEVICE_TOKEN AppRequest. The JSON
 * body is built first, then DeviceInfo is loaded, and the request is sent from its success
 * callback; a DeviceInfo failure and an HTTP error both fail the callback through
 * Callbacks.toRequestError, and any reply counts as success.
 */
package com.zalrotix.api.pushlib.core.request;

import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.http.ApiErrorHolder.ErrorKind;
import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.pushlib.core.request2.AppRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceTokenRequest implements Request<Void> {

    /**
     * May be null, which the request sends as an explicit JSON null rather than leaving the key
     * out.
     */
    private final String deviceToken;

    private DeviceTokenRequest(Builder builder) {
        deviceToken = builder.deviceToken;
    }

    @Override
    public void execute(final Callback<Void> callback) {
        if (callback == null) {
            // Thrown before DeviceInfo is loaded, so no work starts without a callback.
            throw new IllegalArgumentException("callback must not be null.");
        }

        final JSONObject object = new JSONObject();
        try {
            // os_type goes out as the string "2", not as a number.
            object.put("os_type", "2").put("device_token", deviceToken != null ? deviceToken : JSONObject.NULL);
        } catch (JSONException e) {
        }

        // The request is sent only after DeviceInfo reports success. If the fetch fails,
        // the callback fails and nothing is sent.
        new DeviceInfo().load(new DeviceInfo.Listener() {
            @Override
            public void onLoaded(String session) {
                AppRequest request = new AppRequest.Builder()
                        .setCommand(AppRequest.AppCommand.DEVICE_TOKEN)
                        .setParams(object)
                        .create();
                HttpClient.getInstance().send(request, new ResponseCallback<ApiResponse<JSONObject>>() {
                    @Override
                    public void onError(ErrorKind errorKind) {
                        Callbacks.fail(callback, Callbacks.toRequestError(errorKind));
                    }

                    @Override
                    public void onResponse(ApiResponse<JSONObject> response) {
                        // The response body is ignored; any reply that reaches onResponse
                        // completes the callback with null.
                        Callbacks.complete(callback, null);
                    }
                });
            }

            @Override
            public void onError(ErrorKind errorKind) {
                Callbacks.fail(callback, Callbacks.toRequestError(errorKind));
            }
        });
    }

    public final static class Builder {

        /**
         * Starts null, so build() without setDeviceToken produces a request that sends a null
         * token.
         */
        private String deviceToken = null;

        public Builder() {
        }

        public Builder setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public DeviceTokenRequest build() {
            return new DeviceTokenRequest(this);
        }
    }
}
