/*
 * Sends an app-level command to the push API and hands the JSON reply back to the caller's
 * callback as an ApiResponse. The Builder fixes the command from AppCommand before create().
 * send() then hashes the app id and secret from the shared SdkContext and adds version, hash,
 * client id and request id headers. It checks HTTPS hosts with PushHostVerifier. An HTTP status
 * captured by the HttpRequest subclass decides whether a failed read is still reported as success.
 */
package com.zalrotix.api.pushlib.core.request2;

import android.net.Uri;

import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.ErrorResponse;
import com.zalrotix.api.internal.http.HttpRequest;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.crypto.HashUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class AppRequest extends PushApiRequest<JSONObject> {
    private static final String AKBN_HASH_HEADER = "X-SDK-AKBNHASH";
    private static final String CID_HEADER = "X-SDK-CID";
    private static final String REQUEST_ID_HEADER = "X-SDK-REQUESTID";
    private static final String SDK_VERSION = "Android_1.1.0";
    private static final String SECVER_HEADER = "X-SDK-SECVER";

    /**
     * Each constant's string, returned by toString(), is what the Builder stores as the command;
     * for example, PUSH_EVENT becomes "push_event".
     */
    public enum AppCommand {
        APP_LIST("app_list"),
        DEVICE_TOKEN("device_token"),
        PUSH_USER_PROFILE("push_user_profile"),
        LINE_USER("line_user"),
        PUSH_EVENT("push_event"),
        OPEN_MESSAGE("open_message"),
        PROFILE_QUESTION_LIST("profile_question_list"),
        PROFILE_ANSWER("profile_answer"),
        PUSH_MESSAGE_LIST("push_message_list");
        
        private String commandName;

        AppCommand(String command) {
            this.commandName = command;
        }

        @Override
        public String toString() {
            return this.commandName;
        }
    }

    private AppRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends PushApiRequest.Builder<AppRequest, AppRequest.Builder> {
        public PushApiRequest buildPushApiRequest() {
            return create();
        }

        /**
         * Rejects null before delegating, so the base builder only receives one of the AppCommand
         * strings.
         */
        public Builder setCommand(AppCommand command) {
            if (command == null) {
                throw new IllegalArgumentException("command must not be null.");
            }
            super.setCommand(command.toString());
            return this;
        }

        public AppRequest create() {
            return new AppRequest(this);
        }
    }

    @Override
    void send(Uri endPoint, JSONObject params, final ResponseCallback<ApiResponse<JSONObject>> callback) {
        SdkContext ctx = SdkContext.getInstance();
        // The hash input is the app id followed directly by the secret, with no separator; for
        // example, id "abc" and secret "xyz" are hashed as "abcxyz".
        String akbnHash = HashUtil.hash(ctx.getAppId() + ctx.getAppSecret());
        // A mutable holder is needed because the anonymous classes can only capture effectively
        // final locals; it stays 0 unless onErrorResponse records a status.
        final AtomicInteger statusCode = new AtomicInteger();
        HttpRequest httpReq = new HttpRequest(endPoint, params) {
            @Override
            protected void onErrorResponse(ErrorResponse result) {
                statusCode.set(result.getStatusCode());
            }
        };
        httpReq.addHeader(SECVER_HEADER, SDK_VERSION).addHeader(AKBN_HASH_HEADER, akbnHash).addHeader(CID_HEADER, ctx.getClientId()).addHeader(REQUEST_ID_HEADER, this.requestId);
        // Only https endpoints get the host verifier, and endPoint must carry a scheme, since a
        // null scheme would throw here.
        if (endPoint.getScheme().equals("https")) {
            httpReq.setHostVerifier(PushHostVerifier.getInstance());
        }
        httpReq.execute(new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                callback.onResponse(new ApiResponse(ApiResponse.Status.SUCCESS, result, ApiResponse.Reason.NONE));
            }

            @Override
            public void onError(ApiErrorHolder.ErrorKind error) {
                // Any 2xx status counts as success, even when the body could not be used.
                if (statusCode.get() / 100 == 2) {
                    // Integer division maps 200 to 299 onto 2. For example, 204 reports success
                    // with an empty JSONObject, while 404, or 0 when no status was recorded,
                    // forwards the error kind.
                    callback.onResponse(new ApiResponse(ApiResponse.Status.SUCCESS, new JSONObject(), ApiResponse.Reason.NONE));
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
