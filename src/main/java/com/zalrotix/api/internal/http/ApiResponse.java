/*
 * Holds a status, a body and a reason fixed at construction and returns them unchanged; no
 * combination of the three is checked.
 */
package com.zalrotix.api.internal.http;

/**
 * A parsed server answer with its status and, on failure, the reason.
 */
public class ApiResponse<T> {

    public enum Status {
        SUCCESS, FAIL
    }

    /**
     * NONE is the only reason.
     */
    public enum Reason {
        NONE
    }

    private final Status status;
    private final T body;
    private final Reason error;

    public ApiResponse(Status status, T body, Reason error) {
        this.status = status;
        this.body = body;
        this.error = error;
    }

    public Status getStatus() {
        return status;
    }

    public T getBody() {
        return body;
    }

    public Reason getError() {
        return error;
    }
}
