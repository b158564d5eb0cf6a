/*
 * Base for POST calls that send a JSON body to the fixed HTTPS API host and hand back a parsed
 * result. execute(callback) builds the command URL from the session id and a hash of the API key.
 * It then calls execute(uri, params, callback), which sends the params with version, hash and
 * request-id headers. Subclasses supply parseResponse to turn the body into T and onError to
 * handle the raw response hook. A parsed result reaches the caller wrapped in a SUCCESS Response2,
 * and executeAsync runs the same flow on a new thread.
 */
package com.zalrotix.api.net.request;

import android.net.Uri;

import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.HostVerifier;
import com.zalrotix.api.internal.http.HttpRequest;
import com.zalrotix.api.internal.http.HttpRequest.Method;
import com.zalrotix.api.internal.http.HttpResponse;
import com.zalrotix.api.internal.crypto.HashUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public abstract class ApiRequest<T> implements ApiErrorHolder<Response2<T>> {

    private static final String SECVER_HEADER = "X-SDK-SECVER";
    private static final String SDK_VERSION = "Android_1.1.0";

    private static final String AKBN_HASH_HEADER = "X-SDK-AKBNHASH";
    private static final String REQUEST_ID_HEADER = "X-SDK-REQUESTID";

    /**
     * Every path built by execute(callback) is appended under this scheme and authority.
     */
    private static final Uri BASE_URI = new Uri.Builder()
            .scheme("https")
            .encodedAuthority("sdk.sdkvendor.example")
            .build();


    private final JSONObject params;
    private final String command;

    /**
     * Sent in the request-id header; it is either the builder's rid or a fresh random UUID string
     * for each instance.
     */
    protected final String requestId;

    public ApiRequest(ApiRequestBuilder builder) {
        if(builder.command == null) {
            throw new IllegalArgumentException("command must be set.");
        }

        // A missing params object becomes an empty JSONObject, so the body sent is {} rather than
        // nothing.
        this.params = builder.params == null ? new JSONObject(): builder.params;
        this.command = builder.command;
        // The request id is fixed here, so executing the same instance twice reuses one id.
        this.requestId = builder.rid == null ? UUID.randomUUID().toString() : builder.rid;
    }


    /**
     * Called from the HttpRequest parse hook with the raw body and headers; whatever it returns is
     * what the caller receives inside Response2.
     */
    protected abstract T parseResponse(byte[] body, Map<String, List<String>> headers);

    protected void execute(Uri uri, final JSONObject params, final ResponseCallback<Response2<T>> callback) {

        SdkAccessor sdkAccessor = SdkAccessor.getInstance();
        // SdkAccessor must already hold an instance, since getInstance is dereferenced without a
        // null check; the header hash covers appId and apiKey concatenated in that order.
        String encodedAppId = HashUtil.hash(
                sdkAccessor.getAppId() + sdkAccessor.getApiKey());

        HttpRequest<T> request = new HttpRequest<T>(uri, Method.POST){

            @Override
            protected byte[] getBody() {
                // execute(callback) passes the params field, which the constructor never leaves
                // null, so a null body only comes from a direct call with null params.
                if(params != null) {
                    return params.toString().getBytes();
                }
                return null;
            }

            @Override
            protected String getContentType() {
                return "application/json";
            }

            @Override
            protected T parse(byte[] body, Map<String, List<String>> headers) {
                return ApiRequest.this.parseResponse(body, headers);
            }

            // The raw-response hook is routed to the subclass onError, so each subclass decides
            // what a raw HttpResponse means for it.
            @Override
            protected void onResponse(HttpResponse error) {
                ApiRequest.this.onError(error);
            }
        };
        request.addHeader(SECVER_HEADER, SDK_VERSION)
                .addHeader(AKBN_HASH_HEADER, encodedAppId)
                .addHeader(REQUEST_ID_HEADER, this.requestId);
        // Only HTTPS URIs get a host verifier; SdkEndpoint accepts a hostname only if it equals an
        // SdkDomains entry.
        if (uri.getScheme().equals("https")) {
            HostVerifier endpoint = SdkEndpoint.getInstance();
            request.setHostVerifier(endpoint);
        }
        request.execute(new ResponseCallback<T>() {
            @Override
            public void onError(ErrorKind error) {
                callback.onError(error);
            }

            @Override
            public void onResponse(T response) {
                // Errors pass through unchanged, while each parsed result is wrapped with status
                // SUCCESS and reason NONE.
                callback.onResponse(
                        new Response2<>(Response2.Status.SUCCESS, response, Response2.Reason.NONE));
            }
        });
    }

    @Override
    public void execute(final ResponseCallback<Response2<T>> callback) {
        if(callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        SdkAccessor sdkAccessor = SdkAccessor.getInstance();

        String sessionId = sdkAccessor.getSessionId();
        String encodedAppId = HashUtil.hash(sdkAccessor.getApiKey());

        // Path layout is command, session, hash, then a fixed 2. For example, check_tos with
        // session s1 and hash h1 gives api/v1/check_tos/s1/h1/2. withAppendedPath adds it as an
        // already-encoded path, so its slashes split segments.
        String endpoint = String.format(Locale.US, "api/v1/%1$s/%2$s/%3$s/%4$s", command, sessionId, encodedAppId, "2");
        Uri requestUri = Uri.withAppendedPath(BASE_URI, endpoint);

        execute(requestUri, this.params, callback);
    }

    protected abstract void onError(HttpResponse error);

    @Override
    public void executeAsync(final ResponseCallback<Response2<T>> callback) {
        if(callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiRequest.this.execute(callback);
            }
        }).start();
    }

    /**
     * Self-typed builder: B is meant to be the concrete builder so setRid and setParams can chain,
     * and the (B) casts are unchecked. setCommand returns nothing, and without a command the
     * request constructor throws.
     */
    public static abstract class ApiRequestBuilder<T extends ApiRequest, B extends ApiRequestBuilder> {
        private JSONObject params;
        private String command;
        private String rid;

        public B setRid(String rid) {
            // A null rid is rejected here; leaving rid unset instead makes the request use a
            // random UUID.
            if(rid == null) {
                throw new IllegalArgumentException("rid must not be null.");
            }
            this.rid = rid;
            return (B) this;
        }

        public B setParams(JSONObject params) {
            this.params = params;
            return (B) this;
        }

        public void setCommand(String command) {
            if(command == null) {
                throw new IllegalArgumentException("command must not be null.");
            }
            this.command = command;
        }

        /**
         * Each concrete builder creates its own request type here.
         */
        public abstract T build3();
    }
}
