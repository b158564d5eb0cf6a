package com.zalrotix.api.__.database;

/**
 * The outcome of a {@link DatabaseOperation}: its result, or the exception that stopped it.
 */
public class OperationResult<T> {

    private final T result;
    private final Exception error;

    OperationResult(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    /**
     * @return the operation's result, null when it failed
     */
    public T getResult() {
        return result;
    }

    /**
     * @return the exception that stopped the operation, null when it succeeded
     */
    public Exception getError() {
        return error;
    }
}
