package com.zalrotix.api.internal.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the SDK's requests on worker threads; each request reports to the callback it was sent
 * with, on its worker. The pool grows as needed, because a callback may itself send a request and
 * wait for its answer.
 */
public final class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "zalrotix-http-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public <R> void send(final ApiErrorHolder<R> request, final ResponseCallback<R> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.execute(callback);
            }
        });
    }
}
