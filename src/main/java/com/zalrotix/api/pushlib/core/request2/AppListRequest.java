/*
 * Posts the "app_list" command to the push host with identifying headers. The builder requires a
 * KeyAndSession. send hashes the app id joined with the app secret through HashUtil, sets the
 * version, session, hash, client id and request id headers, uses PushHostVerifier for https URIs,
 * and wraps the JSON reply in a successful ApiResponse.
 */
package com.zalrotix.api.pushlib.core.request2;

import android.net.Uri;

import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.crypto.HashUtil;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.HttpRequest;
import com.zalrotix.api.internal.http.ResponseCallback;

import org.json.JSONObject;

public final class AppListRequest extends PushApiRequest<JSONObject> {

    /**
     * APP_LIST is the only value; its toString gives the command segment placed in the request
     * path.
     */
    public enum Command {
        APP_LIST("app_list");

        private String value;

        private Command(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public static final class Builder extends PushApiRequest.Builder {

        private DeviceInfo.KeyAndSession keyAndSession;

        public Builder setKeyAndSession(final DeviceInfo.KeyAndSession keyAndSession) {
            this.keyAndSession = keyAndSession;
            return this;
        }

        /**
         * Must be called before build: the PushApiRequest constructor throws if no command was
         * set.
         */
        public Builder setCommand(final AppListRequest.Command command) {
            if (null == command) {
                throw new IllegalArgumentException("command must not be null.");
            }
            super.setCommand(command.toString());
            return this;
        }

        /**
         * Returns the same object as build, typed as PushApiRequest for callers of the generic
         * builder.
         */
        @Override
        public PushApiRequest create() {
            return build();
        }

        public AppListRequest build() {
            // This check runs before the super constructor's command check, so a builder missing
            // both reports the KeyAndSession error.
            if (null == keyAndSession) {
                throw new IllegalArgumentException("KeyAndSession must set.");
            }

            return new AppListRequest(this);
        }
    }

    private static final String secVersionHeader = "X-SDK-SECVER";

    private static final String sdkVersion = "Android_1.1.0";

    private static final String updateSessionHeader = "X-SDK-UPDATE-SESSION";

    private static final String akbnHashHeader = "X-SDK-AKBNHASH";

    private static final String requestIdHeader = "X-SDK-REQUESTID";

    private static final String cidHeader = "X-SDK-CID";

    private final DeviceInfo.KeyAndSession keyAndSession;

    private AppListRequest(final Builder builder) {
        super(builder);
        this.keyAndSession = builder.keyAndSession;
    }

    @Override
    void send(final Uri uri, final JSONObject params, final ResponseCallback<ApiResponse<JSONObject>> callback) {
        final SdkContext context = SdkContext.getInstance();
        // Joined with no separator; Java string concatenation turns a null id or secret into the
        // text "null" instead of throwing.
        final String akbn = context.getAppId() + context.getAppSecret();
        final String akbnHash = HashUtil.hash(akbn);

        final HttpRequest<JSONObject> request = new HttpRequest<>(uri, params);
        // The session header comes from the KeyAndSession given to the builder; the request id is
        // the one fixed by PushApiRequest.
        request.addHeader(secVersionHeader, sdkVersion)
                .addHeader(updateSessionHeader, keyAndSession.session)
                .addHeader(akbnHashHeader, akbnHash)
                .addHeader(cidHeader, context.getClientId())
                .addHeader(requestIdHeader, requestId);

        // URIs from PushApiRequest.execute are built with ApiConstants.scheme, so this holds on
        // that path; any other scheme gets no verifier.
        if (uri.getScheme().equals(ApiConstants.scheme)) {
            request.setHostVerifier(PushHostVerifier.getInstance());
        }

        request.execute(new ResponseCallback<JSONObject>() {
            @Override
            public void onError(final ApiErrorHolder.ErrorKind error) {
                callback.onError(error);
            }

            @Override
            public void onResponse(final JSONObject response) {
                // Every body that arrives is wrapped as SUCCESS with Reason.NONE; no status inside
                // the body is checked.
                callback.onResponse(new ApiResponse<JSONObject>(ApiResponse.Status.SUCCESS, response, ApiResponse.Reason.NONE));
            }
        });

    }
}
