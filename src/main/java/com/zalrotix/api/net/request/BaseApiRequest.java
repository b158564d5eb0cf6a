/*
 * Base for requests to the API host whose URL carries the SDK and app versions. execute(callback)
 * formats the command path and passes the URL and params to the package-private execute(uri,
 * params, callback), which each subclass implements to send the request. The request and builder
 * constructors are package-private, so subclasses and builders must sit in this package.
 * executeAsync repeats execute on a new thread.
 */
package com.zalrotix.api.net.request;

import android.net.Uri;

import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.ApiErrorHolder;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public abstract class BaseApiRequest<T> implements ApiErrorHolder<Response2<T>> {

    private static final Uri BASE_URI = new Uri.Builder()
            .scheme("https")
            .encodedAuthority("sdk.sdkvendor.example")
            .build();

    private final JSONObject params;
    private final String command;

    protected final String requestId;

    /**
     * Rejects a builder with no command; missing params become an empty JSONObject and a missing
     * rid a random UUID, so every later step sees non-null values.
     */
    BaseApiRequest(BaseApiRequestBuilder builder) {
        if (builder.command == null) {
            throw new IllegalArgumentException("command must be set.");
        }

        this.params = builder.params == null ? new JSONObject(): builder.params;
        this.command = builder.command;
        this.requestId = builder.rid == null ? UUID.randomUUID().toString() : builder.rid;
    }

    /**
     * Implementations send the request to uri and must report the outcome through callback.
     */
    abstract void execute(Uri uri, JSONObject params, final ResponseCallback<Response2<T>> callback);

    @Override
    public void execute(final ResponseCallback<Response2<T>> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        SdkAccessor sdkAccessor = SdkAccessor.getInstance();
        String sessionId = sdkAccessor.getSessionId();

        DeviceInfo info = new DeviceInfo();

        // Five segments: command, session id, SDK version, app version and a fixed 2. For example,
        // send_log, s1, v9 and a3 give api/v1/send_log/s1/v9/a3/2. A new DeviceInfo supplies both
        // versions on every call.
        String endpoint = String.format(Locale.US,
                "api/v1/%1$s/%2$s/%3$s/%4$s/%5$s",
                command,
                sessionId,
                info.getSdkVersion(),
                info.getAppVersion(),
                "2");

        Uri requestUri = Uri.withAppendedPath(BASE_URI, endpoint);
        execute(requestUri, this.params, callback);
    }

    @Override
    public void executeAsync(final ResponseCallback<Response2<T>> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseApiRequest.this.execute(callback);
            }
        }).start();
    }

    public abstract static class BaseApiRequestBuilder<T extends BaseApiRequest, B extends BaseApiRequestBuilder> {
        private JSONObject params;
        private String command;
        private String rid;

        BaseApiRequestBuilder() {
        }

        public B setRid(String rid) {
            if (rid == null) {
                throw new IllegalArgumentException("rid must not be null.");
            }
            this.rid = rid;
            return (B) this;
        }

        public B setParams(JSONObject params) {
            this.params = params;
            return (B) this;
        }

        /**
         * Package-private, so code outside this package sets a command only through the typed
         * setters that subclasses add.
         */
        void setCommand(String command) {
            if (command == null) {
                throw new IllegalArgumentException("command must not be null.");
            }
            this.command = command;
        }

        public abstract T build2();
    }
}
