/*
 * Downloads raw bytes by GET from a caller-given URL, adding the app version, a fixed 2 and the
 * session id as query parameters. execute wraps the body unparsed in RawBody. It verifies HTTPS
 * hosts with the verifier set through setFallbackEndpoint, or CdnEndpoint when none was set.
 * Instances come from RawFetcherBuilder, and executeAsync repeats execute on a new thread.
 */
package com.zalrotix.api.net.request;

import android.net.Uri;

import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.HostVerifier;
import com.zalrotix.api.internal.http.HttpRequest;
import com.zalrotix.api.internal.http.HttpRequest.Method;

import java.util.List;
import java.util.Map;

public class RawFetcher implements ApiErrorHolder<RawFetcher.RawBody> {

    /**
     * Null means CdnEndpoint is used; it is read on each execute, so it must be set before that
     * call.
     */
    private HostVerifier fallbackEndpoint = null;
    private final String url;

    protected RawFetcher(RawFetcherBuilder builder) {
        this.url = builder.url;
    }

    /**
     * Non-static inner class, so each RawBody keeps a reference to its RawFetcher; body holds the
     * response bytes exactly as received.
     */
    public class RawBody {
        public byte[] body;
    }

    @Override
    public void execute(final ResponseCallback<RawBody> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        SdkAccessor accessor = SdkAccessor.getInstance();
        Uri baseUri = Uri.parse(this.url);
        String sessionId = accessor.getSessionId();
        DeviceInfo info = new DeviceInfo();

        Uri.Builder uriBuilder = baseUri.buildUpon();
        // appendQueryParameter encodes each value and adds it after any query the URL already has.
        // For example, app version 12 and session s1 end the URL with a=12&o=2&c=s1.
        uriBuilder.appendQueryParameter("a", String.valueOf(info.getAppVersion()))
                .appendQueryParameter("o", "2")
                .appendQueryParameter("c", sessionId);

        Uri uri = uriBuilder.build();
        // Plain GET: no body and no content type are sent.
        HttpRequest<RawBody> request = new HttpRequest<RawBody>(uri, Method.GET) {
            @Override
            protected RawBody parse(byte[] rawBody, Map<String, List<String>> headers) {
                RawBody body = new RawBody();
                body.body = rawBody;
                return body;
            }

            @Override
            protected byte[] getBody() {
                return null;
            }

            @Override
            protected String getContentType() {
                return null;
            }
        };
        // The fallback verifier, when present, replaces CdnEndpoint for this request only if the
        // final URI is HTTPS.
        if (uri.getScheme().equals("https")) {
            HostVerifier endpoint = fallbackEndpoint != null ?
                    fallbackEndpoint : CdnEndpoint.getInstance();
            request.setHostVerifier(endpoint);
        }
        request.execute(new ResponseCallback<RawBody>() {
            @Override
            public void onError(ErrorKind error) {
                callback.onError(error);
            }

            @Override
            public void onResponse(RawBody rawBody) {
                callback.onResponse(rawBody);
            }
        });
    }

    public void setFallbackEndpoint(HostVerifier fallbackEndpoint) {
        this.fallbackEndpoint = fallbackEndpoint;
    }

    @Override
    public void executeAsync(final ResponseCallback<RawBody> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                RawFetcher.this.execute(callback);
            }
        }).start();
    }

    public static class RawFetcherBuilder {
        protected String url;

        public RawFetcherBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RawFetcher build() {
            // Only null is rejected; Uri.parse in execute does not validate the string's format.
            if(this.url == null) {
                throw new IllegalArgumentException("url must not null.");
            }
            return new RawFetcher(this);
        }
    }
}
