package com.zalrotix.api.internal.http;

/**
 * An answer that ends the request in an error: a status outside 2xx, or a 2xx whose body could not
 * be parsed (for example an empty 204).
 */
public class ErrorResponse extends HttpResponse {

    public ErrorResponse(int statusCode) {
        super(statusCode);
    }
}
