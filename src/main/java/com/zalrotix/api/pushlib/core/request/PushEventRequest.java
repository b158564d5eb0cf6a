/*
 * Sends one push event for a point with a PUSH_EVENT AppRequest, adding the stored device token
 * only when notifications are enabled, and passes the raw response body to the callback.
 * PushEventDispatcher runs it once per attempt; HTTP errors map through Callbacks.toRequestError
 * so the dispatcher can tell transient failures from final ones.
 */
package com.zalrotix.api.pushlib.core.request;

import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.http.ApiErrorHolder.ErrorKind;
import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.pushlib.core.TokenStore;
import com.zalrotix.api.pushlib.core.notification.NotificationChecker;
import com.zalrotix.api.pushlib.core.request2.AppRequest;
import com.zalrotix.api.pushlib.core.request2.ApplicationIdCache;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushEventRequest implements Request<JSONObject> {

    private final long pointId;
    private final int eventType;

    private PushEventRequest(Builder builder) {
        pointId = builder.pointId;
        eventType = builder.eventType;
    }

    @Override
    public void execute(final Callback<JSONObject> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        // The Context for the token store and the notification check is taken from
        // ApplicationIdCache, so callers need not pass one.
        ApplicationIdCache applicationIdCache = new ApplicationIdCache();
        TokenStore tokenStore = new TokenStore(applicationIdCache.getContext());
        boolean push = NotificationChecker.isNotificationEnabled(applicationIdCache.getContext());

        JSONObject object = new JSONObject();
        try {
            object.put("event_type", eventType).put("point_id", pointId);
            // With notifications off the device_token key is still present but holds JSON null.
            object.put("device_token", push ? tokenStore.getToken() : JSONObject.NULL);
        } catch (JSONException e) {
        }

        AppRequest request = new AppRequest.Builder()
                .setCommand(AppRequest.AppCommand.PUSH_EVENT)
                .setParams(object)
                .create();
        HttpClient.getInstance().send(request, new ResponseCallback<ApiResponse<JSONObject>>() {
            @Override
            public void onError(ErrorKind errorKind) {
                Callbacks.fail(callback, Callbacks.toRequestError(errorKind));
            }

            @Override
            public void onResponse(ApiResponse<JSONObject> response) {
                // The body is passed through unparsed; PushEventDispatcher only logs it.
                Callbacks.complete(callback, response.getBody());
            }
        });
    }

    public final static class Builder {

        /**
         * Both default to 0 when their setters are skipped, and build() performs no checks.
         */
        private long pointId;
        private int eventType;

        public Builder() {
        }

        public Builder setEventType(int eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setPointId(long pointId) {
            this.pointId = pointId;
            return this;
        }

        public PushEventRequest build() {
            return new PushEventRequest(this);
        }
    }

}
