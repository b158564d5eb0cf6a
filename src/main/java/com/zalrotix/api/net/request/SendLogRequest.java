/*
 * Sends a send_log command and reports the outcome as a Result rather than a parsed body.
 * BaseApiRequest builds the URL and calls execute here. It adds version, hash and request-id
 * headers, captures the raw HttpResponse through the onResponse hook, and sets SdkEndpoint for
 * HTTPS. Both callback paths call the caller's onResponse with a SUCCESS Response2, so failures
 * show only in Result.getStatus and isRetryable.
 */
package com.zalrotix.api.net.request;

import android.net.Uri;

import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.HostVerifier;
import com.zalrotix.api.internal.http.HttpResponse;
import com.zalrotix.api.internal.http.HttpRequest;
import com.zalrotix.api.internal.crypto.HashUtil;
import com.zalrotix.api.internal.http.Holder;

import org.json.JSONObject;

public final class SendLogRequest extends BaseApiRequest<Result> {

    private static final String SECVER_HEADER = "X-SDK-SECVER";
    private static final String SDK_VERSION = "Android_1.1.0";

    private static final String AKBN_HASH_HEADER = "X-SDK-AKBNHASH";
    private static final String REQUEST_ID_HEADER = "X-SDK-REQUESTID";

    private SendLogRequest(SendLogRequestBuilder builder) {
        super(builder);
    }

    @Override
    void execute(Uri uri, JSONObject params, final ResponseCallback<Response2<Result>> callback) {
        // SdkAccessor must already hold an instance; the header hash covers appId and apiKey
        // concatenated.
        SdkAccessor sdkAccessor = SdkAccessor.getInstance();
        String encodedAppId = HashUtil.hash(
                sdkAccessor.getAppId() + sdkAccessor.getApiKey());

        // Shared between the hook and the callback below; it stays empty until a raw response
        // arrives.
        final Holder<HttpResponse> holder = new Holder<>();
        HttpRequest<JSONObject> request = new HttpRequest<JSONObject>(uri, params) {
            @Override
            protected void onResponse(HttpResponse response) {
                // super runs first, then the raw response is kept for building the Result.
                super.onResponse(response);
                holder.set(response);
            }
        };

        request.addHeader(SECVER_HEADER, SDK_VERSION)
                .addHeader(AKBN_HASH_HEADER, encodedAppId)
                .addHeader(REQUEST_ID_HEADER, this.requestId);
        if (uri.getScheme().equals("https")) {
            HostVerifier endpoint = SdkEndpoint.getInstance();
            request.setHostVerifier(endpoint);
        }
        request.execute(new ResponseCallback<JSONObject>() {
            @Override
            public void onError(ApiErrorHolder.ErrorKind error) {
                // An error becomes a Result with no response, so retryability comes from the error
                // kind; for example, TIMEOUT gives FAIL and not retryable.
                Result sendLogResult = new Result(null, error);
                callback.onResponse(
                        new Response2<>(Response2.Status.SUCCESS, sendLogResult, Response2.Reason.NONE));
            }

            @Override
            public void onResponse(JSONObject dummy) {
                Result sendLogResult;
                // The stored response decides the status. If the hook never ran, UNKNOWN_ERROR is
                // recorded, which Result treats as FAIL and retryable.
                if (holder.get() != null) {
                    sendLogResult = new Result(holder.get(), null);
                } else {
                    // unknown case.
                    sendLogResult = new Result(null, ApiErrorHolder.ErrorKind.UNKNOWN_ERROR);
                }
                callback.onResponse(
                        new Response2<>(Response2.Status.SUCCESS, sendLogResult, Response2.Reason.NONE));
            }
        });
    }

    public enum SendLogCommand {
        /**
         * Its wire value send_log becomes the first path segment built by BaseApiRequest.
         */
        SEND_LOG("send_log");

        private String command;

        SendLogCommand(String command) {
            this.command = command;
        }

        @Override
        public String toString() {
            return this.command;
        }
    }

    /**
     * Extends the raw base builder, so call setCommand(SendLogCommand) before the inherited
     * setters when chaining.
     */
    public static final class SendLogRequestBuilder extends BaseApiRequestBuilder {

        public SendLogRequestBuilder() {
        }

        public SendLogRequestBuilder setCommand(SendLogCommand command) {
            if (command == null) {
                throw new IllegalArgumentException("command must not be null.");
            }

            super.setCommand(command.toString());
            return this;
        }

        /**
         * No extra check here: a missing command throws from the BaseApiRequest constructor.
         */
        public SendLogRequest create() {
            return new SendLogRequest(this);
        }

        @Override
        public BaseApiRequest build2() {
            return create();
        }
    }
}
