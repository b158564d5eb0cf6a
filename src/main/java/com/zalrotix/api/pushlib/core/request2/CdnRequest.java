/*
 * Fetches raw content through RawFetcher and sets CdnHostVerifier as the fallback endpoint when
 * each instance is built. The builder requires a url.
 */
package com.zalrotix.api.pushlib.core.request2;

import com.zalrotix.api.net.request.RawFetcher;
import com.zalrotix.api.internal.http.ResponseCallback;

public class CdnRequest extends RawFetcher {

    private CdnRequest(final Builder builder) {
        super(builder);
        this.setFallbackEndpoint(CdnHostVerifier.getInstance());
    }

    @Override
    public void execute(final ResponseCallback<RawFetcher.RawBody> callback) {
        // Passes straight through to RawFetcher; any null-callback handling on this path is
        // RawFetcher's.
        super.execute(callback);
    }

    @Override
    public void executeAsync(final ResponseCallback<RawFetcher.RawBody> callback) {
        if (null == callback) {
            throw new IllegalArgumentException("callback must not be null.");
        }
        // The callback is checked on the caller's thread first; the fetch then runs on a new
        // thread started for each call.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CdnRequest.this.execute(callback);
            }
        });
        thread.start();
    }

    public static class Builder extends RawFetcher.RawFetcherBuilder {

        public CdnRequest build() {
            // url is the field inherited from RawFetcherBuilder; build refuses to create a request
            // without one.
            if (this.url == null) {
                throw new IllegalArgumentException("url must not null.");
            }
            return new CdnRequest(this);
        }
    }
}
