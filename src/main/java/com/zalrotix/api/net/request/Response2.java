package com.zalrotix.api.net.request;

import com.zalrotix.api.internal.http.ApiResponse;

/**
 * The ApiResponse of the requests in this package.
 */
public class Response2<T> extends ApiResponse<T> {

    public Response2(Status status, T body, Reason error) {
        super(status, body, error);
    }
}
