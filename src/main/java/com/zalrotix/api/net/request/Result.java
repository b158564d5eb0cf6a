/*
 * Classifies one HTTP outcome as SUCCESS or FAIL and decides whether it may be retried, based on
 * either a response or an error kind; SendLogRequest builds one for every send.
 */
package com.zalrotix.api.net.request;

import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.HttpResponse;

public class Result {

    private final HttpResponse response;
    private final ApiErrorHolder.ErrorKind error;
    private final Status status;
    private final boolean retryable;

    Result(HttpResponse response, ApiErrorHolder.ErrorKind error) {
        this.response = response;
        this.error = error;

        if (response != null) {
            // Integer division buckets the code: 204 gives 2 and SUCCESS; 503 gives 5, FAIL and
            // not retryable; 404 gives 4, FAIL and retryable. The early returns keep the final
            // retryable field from being assigned twice.
            switch (response.getStatusCode() / 100) {
                case 2:
                    status = Status.SUCCESS;
                    break;
                case 5:
                    status = Status.FAIL;
                    retryable = false;
                    return;
                default:
                    status = Status.FAIL;
            }
        } else {
            status = Status.FAIL;
                // With no response, TIMEOUT, NETWORK_ERROR and SERVICE_UNAVAILABLE are not
                // retryable, and every other kind falls through to retryable true.
                switch (error) {
                    case TIMEOUT:
                    case NETWORK_ERROR:
                    case SERVICE_UNAVAILABLE:
                        retryable = false;
                        return;
                    default:
                        // noop
                }
        }
        retryable = true;
    }

    public Status getStatus() {
        return status;
    }

    public HttpResponse getResponse() {
        return response;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public ApiErrorHolder.ErrorKind getError() {
        return error;
    }

    public enum Status {
        SUCCESS, FAIL;
    }

}
