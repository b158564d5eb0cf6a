package com.zalrotix.api.internal.http;

/**
 * The HTTP status of an answer, handed to {@link HttpRequest#onResponse(HttpResponse)} for every
 * answer the server gives.
 */
public class HttpResponse {

    private final int statusCode;

    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
