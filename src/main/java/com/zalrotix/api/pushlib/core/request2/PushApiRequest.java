/*
 * Base for JSON calls to the push host, with the same structure as ApiRequest except for the host.
 * Builders collect the command, params and request id. The constructor requires a command and
 * fills in empty params and a random UUID request id. execute turns these into an api/v1 path and
 * calls the subclass's send, and executeAsync runs execute on its own thread.
 */
package com.zalrotix.api.pushlib.core.request2;

import android.net.Uri;

import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.ResponseCallback;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public abstract class PushApiRequest<T> implements ApiErrorHolder<ApiResponse<T>> {

    /**
     * Setters return this cast to B, so a subclass builder such as AppListRequest.Builder keeps
     * its own methods while chaining.
     */
    public static abstract class Builder<T extends PushApiRequest, B extends Builder> {
        private String command;
        private JSONObject params;
        private String requestId;

        Builder() {
        }

        public B setParams(final JSONObject params) {
            this.params = params;
            return (B) this;
        }

        public B setRequestId(final String requestId) {
            if (null == requestId) {
                throw new IllegalArgumentException("rid must not be null.");
            }
            this.requestId = requestId;
            return (B) this;
        }

        public abstract T create();

        /**
         * Package-private: subclasses expose a typed command setter that calls this with the
         * enum's text.
         */
        void setCommand(final String command) {
            if (null == command) {
                throw new IllegalArgumentException("command must not be null.");
            }
            this.command = command;
        }
    }

    private static final Uri baseUri = new Uri.Builder()
            .scheme(ApiConstants.scheme)
            .encodedAuthority("push.sampleservice.example")
            .build();

    private final JSONObject params;

    private final String command;

    protected final String requestId;

    /**
     * Throws if no command was set. Each request without an explicit id gets a new random UUID,
     * which AppListRequest sends as a header.
     */
    PushApiRequest(final Builder builder) {
        if (null == builder.command) {
            throw new IllegalArgumentException("command must be set.");
        }
        this.params = (builder.params != null) ? builder.params : new JSONObject();
        this.command = builder.command;
        this.requestId = (builder.requestId != null) ? builder.requestId : UUID.randomUUID().toString();
    }

    /**
     * Subclasses do the HTTP call and must report the outcome through the given callback.
     */
    abstract void send(final Uri uri, final JSONObject params, final ResponseCallback<ApiResponse<T>> callback);


    @Override
    public void execute(final ResponseCallback<ApiResponse<T>> callback) {
        if (null == callback) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        Uri uri;

        try {
            // If SdkContext has no registered instance, this call throws and the catch reports
            // REQUEST_FAILED without sending.
            final String projectId = SdkContext.getInstance().getProjectId();

            final DeviceInfo deviceInfo = new DeviceInfo();
            // Example: command "app_list", project "p1", service id "s" and application id 7 give
            // api/v1/app_list/p1/s/7/2 under the push base URI.
            uri = Uri.withAppendedPath(baseUri,
                    String.format(Locale.US, "api/v1/%1$s/%2$s/%3$s/%4$s/%5$s",
                            command,
                            projectId,
                            deviceInfo.getServiceId(),
                            deviceInfo.getApplicationId(),
                            "2"));
        } catch (Exception e) {
            // If building the URI throws, nothing is sent and the callback gets REQUEST_FAILED.
            callback.onError(ApiErrorHolder.ErrorKind.REQUEST_FAILED);
            return;
        }

        this.send(uri, this.params, callback);
    }

    @Override
    public void executeAsync(final ResponseCallback<ApiResponse<T>> callback) {
        if (null == callback) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        // A new thread is started for each call; the caller returns right after start, and errors
        // reach it only through the callback.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PushApiRequest.this.execute(callback);
            }
        });
        thread.start();
    }
}
