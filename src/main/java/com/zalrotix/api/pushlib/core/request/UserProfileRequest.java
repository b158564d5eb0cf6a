/*
 * Sends one user profile id to the server and tells the caller only whether the call worked. The
 * builder holds an optional id. execute first waits for DeviceInfo to load, then builds an
 * AppRequest with the PUSH_USER_PROFILE command and the JSON params, and sends it through the
 * shared HttpClient. An error from either the device load or the send is mapped by
 * Callbacks.toRequestError and passed to Callbacks.fail.
 */
package com.zalrotix.api.pushlib.core.request;

import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.pushlib.core.request2.AppRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザプロフィールを送信するリクエスト.
 */
public final class UserProfileRequest implements Request<Void> {

    /**
     * UserProfileRequestを生成します。
     */
    public static final class Builder {

        /**
         * Null unless setProfileUserId is called; a null id is still sent, as a JSON null value.
         */
        private String profileUserId = null;

        public Builder setProfileUserId(final String userId) {
            this.profileUserId = userId;
            return this;
        }

        public UserProfileRequest build() {
            return new UserProfileRequest(this);
        }
    }

    private final String profileUserId;

    private UserProfileRequest(final Builder builder) {
        this.profileUserId = builder.profileUserId;
    }

    @Override
    public void execute(final Callback<Void> callback) {
        // This check runs before any work, so every later failure has a callback to go to.
        if (null == callback) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        final JSONObject params = new JSONObject();
        try {
            // JSONObject.NULL keeps the profile_user_id key in the payload even when no id was
            // set, instead of dropping the key.
            params.put("profile_user_id", this.profileUserId != null ? this.profileUserId : JSONObject.NULL);
        } catch (JSONException e) {
        }

        final DeviceInfo deviceInfo = new DeviceInfo();
        // The request is built only after device info has loaded; the session string given to
        // onLoaded is not used here.
        deviceInfo.load(new DeviceInfo.Listener() {
            @Override
            public void onLoaded(final String session) {
                final AppRequest request = new AppRequest.Builder()
                        .setCommand(AppRequest.AppCommand.PUSH_USER_PROFILE)
                        .setParams(params)
                        .create();

                HttpClient.getInstance().send(request, new ResponseCallback<ApiResponse<JSONObject>>() {
                    @Override
                    public void onError(final ApiErrorHolder.ErrorKind error) {
                        Callbacks.fail(callback, Callbacks.toRequestError(error));
                    }

                    @Override
                    public void onResponse(final ApiResponse<JSONObject> response) {
                        // The response body is not read; any response counts as success and
                        // completes with null.
                        Callbacks.complete(callback, (Void) null);
                    }
                });
            }

            @Override
            public void onError(final ApiErrorHolder.ErrorKind error) {
                Callbacks.fail(callback, Callbacks.toRequestError(error));
            }
        });

    }
}
